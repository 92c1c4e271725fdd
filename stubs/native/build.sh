#!/bin/bash
# Builds the native stand-in (see README): $1 = JAVA_HOME, $2 = output directory.
# Every *.c here goes into libGCloudWrapper.so. GCloudWrapper's static block also loads the
# engine's other libraries by name; they hold nothing here, so each is an empty library.
set -e
src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$2"
gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" -o "$2/libGCloudWrapper.so" "$src"/*.c
for name in TDataMaster GPM tgpa gcloud MSDKCore HttpDnsPlugin GVoice PluginCrosCurl gcloudcore; do
	gcc -shared -fPIC -x c -o "$2/lib$name.so" /dev/null
done
