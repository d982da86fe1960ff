#!/usr/bin/env bash
# Starts the point-of-sale service with the stand-ins in this folder, for a run on a machine
# without the shop's devices. Stops the stand-ins when the service ends.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
[ -f target/NonStopShop-3.1.2.jar ] && [ -f $out/libExoApi.so ] || mvn -B -q package -DskipTests
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :77 -screen 0 1280x1024x24 >/dev/null 2>&1 & pids+=($!)
    export DISPLAY=:77
fi
: > $out/printer.out
java -Djna.library.path=$out -jar target/NonStopShop-3.1.2.jar \
    --spring.config.additional-location=file:stubs/application.properties "$@"
