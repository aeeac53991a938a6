#!/bin/sh
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied to
# target/aar (classes of main ones into target/classes, of test ones into target/test-classes),
# then makes R and the resource package target/app.ap_ with Debian's aapt.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=
packages=
for kind in main test; do
  out=$t/classes
  if [ $kind = test ]; then out=$t/test-classes; fi
  for aar in $t/aar/$kind/*.aar; do
    d=$t/aar/$(basename $aar .aar)
    rm -rf $d
    unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
      if [ -f $jar ]; then unzip -qo $jar -d $out; fi
    done
    if [ $kind = main ]; then
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
      if [ -d $d/res ]; then
        # Debian's aapt wants <item type="id"> where aapt2 wrote <id>
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
        res="$res -S $d/res"
      fi
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${packages#:} \
  -J $t/generated-sources/r -F $t/app.ap_
