#!/bin/bash
# Starts the program under Robolectric with the example engine host (example/): it reads lines
# "<Module> <method> [json]" from standard input and prints returns and callbacks.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp-test.txt -Dmdep.includeScope=test >&2
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    -cp target/test-classes:target/classes:$(cat target/cp-test.txt) net.cyrinex.example.GameHost
