#!/usr/bin/env bash
# Builds the stand-in JNI libraries libbpmpd.so and liblpsolve55j.so into stubs/lib.
# Needs gcc, a JDK and Debian's liblpsolve55-dev and coinor-libipopt-dev.
set -euo pipefail
cd "$(dirname "$0")"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
jni="-I$jdk/include -I$jdk/include/linux"
mkdir -p lib
gcc -shared -fPIC -O2 $jni -I/usr/include/coin -o lib/libbpmpd.so bpmpd/bpmpd.c -lipopt
gcc -shared -fPIC -O2 $jni -I/usr/include/lpsolve -o lib/liblpsolve55j.so lpsolve55j/lpsolve55j.c \
	-L/usr/lib/lp_solve -Wl,-rpath,/usr/lib/lp_solve -llpsolve55
