#!/usr/bin/env bash
# Starts the point-of-sale service with the stand-ins in this folder (MongoDB, the core, the
# scale, the card terminal, the receipt printer), for a run on a machine without the shop's
# devices, and stops the stand-ins when the service ends. Arguments go to the service, e.g.
# --system.skip-payment=true. UNAVAILABLE="id ..." lists products the core stand-in reports as
# unavailable; TERMINAL_LIMIT (cents) is the amount above which the terminal stand-in declines.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
[ -f target/NonStopShop-3.1.2.jar ] && [ -f $out/libExoApi.so ] || mvn -B -q package -DskipTests
[ -f $out/classpath.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=$out/classpath.txt
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :77 -screen 0 1280x1024x24 >/dev/null 2>&1 & pids+=($!)
    export DISPLAY=:77
fi
: > $out/printer.out
[ -f $out/weight ] || echo 0 > $out/weight
socat pty,raw,echo=0,link=/dev/ttyUSB0 pty,raw,echo=0,link=$out/scale-peer & pids+=($!)
java -cp "$(cat $out/classpath.txt)" stubs/MongoStub.java > $out/mongo.log 2>&1 & pids+=($!)
java stubs/CoreStub.java ${UNAVAILABLE:-} > $out/core.log 2>&1 & pids+=($!)
java stubs/TerminalStub.java ${TERMINAL_LIMIT:-10000} > $out/terminal.log 2>&1 & pids+=($!)
while [ ! -e $out/scale-peer ]; do sleep 0.1; done
java stubs/ScaleStub.java $out/scale-peer $out/weight > $out/scale.log 2>&1 & pids+=($!)
sleep 3
java -Djna.library.path=$out -jar target/NonStopShop-3.1.2.jar \
    --spring.config.additional-location=file:stubs/application.properties "$@"
