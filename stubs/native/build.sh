#!/bin/sh
# Builds the stand-in native libraries (not the real ones) with the machine's gcc, under every
# name the app's System.loadLibrary calls ask for.  Usage: build.sh JAVA_HOME OUTDIR
set -e
src=$(dirname "$0")
jh=$1
out=$2
mkdir -p "$out"
cc() { gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$1.so" "$src/$2"; }
cc StreamerClient streamer_client.c
cc converter converter.c
cc streamparse streamparse.c
cc NDT_API_PPCS ndt_api.c
cc bleLibrary ble_library.c
for n in avcodec-57 avdevice-57 avfilter-6 avformat-57 swresample-2 swscale-4 mp4v2 faac fdk-aac; do
    cc "$n" empty.c
done
