#!/bin/sh
# Stand-in for the app's missing native codec library: builds libspeex_jni.so (the JNI side of
# ro.ui.pttdroid.codecs.Speex) from speex_jni.c over Debian's libspeex (apt-get install libspeex-dev).
# Usage: stubs/speex/build.sh [output dir]   (default <project>/target/native, here /work/main/target/native)
# Run the JVM with -Djava.library.path=<output dir> so System.loadLibrary("speex_jni") finds it.
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "${1:-$HERE/../../target/native}"
OUT="$(cd "${1:-$HERE/../../target/native}" && pwd)"
JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$OUT/libspeex_jni.so" "$HERE/speex_jni.c" -lspeex
echo "built $OUT/libspeex_jni.so"
