#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the class path (target/classes), and compiles the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/lib-res $T/generated-sources/r
mkdir -p $T/aar $T/lib-res $T/classes $T/generated-sources/r
res_args=(); pkgs=()
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes || true
  done
  case "$n" in monitor-*|espresso-*) continue ;; esac   # test-only AARs: classes only
  if [ -d "$d/res" ]; then
    r=$T/lib-res/$n; cp -r "$d/res" "$r"
    # aapt 1 does not read some newer resource syntax: rewrite it.
    find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr\b[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"/$1/g;
      s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")/$1$2/g;
      s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;'
    find "$r" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
    # material's <macro> values: drop the definitions, put each value where @macro/name is used
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$r" > $T/macros.txt || true
    if [ -s $T/macros.txt ]; then
      find "$r" -name '*.xml' -print0 | xargs -0 perl -pi -e 'BEGIN { open(F, "<", "'$T/macros.txt'");
        while (<F>) { $m{$1} = $2 if /name="([^"]+)">([^<]*)</ } }
        s/\@macro\/(\w+)/exists $m{$1} ? $m{$1} : $&/ge; $_ = "" if /<macro name=.*<\/macro>/;'
    fi
    res_args+=(-S "$r")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  fi
done
aapt package -f -x -M tools/framework-ext/AndroidManifest.xml -S tools/framework-ext/res -I $FW -F $T/framework-ext.apk
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/framework-ext.apk \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
