#!/bin/bash
# Runs the tool the way the launcher does, against the stand-in node: builds, starts the stand-in
# node in the background, runs the stand-in launcher with the launch arguments, then stops the node.
# Usage: bash stubs/run.sh [LAUNCH_ARGUMENTS_FILE]   (default stubs/launch.properties)
set -eu
cd "$(dirname "$0")/.."
arguments=${1:-stubs/launch.properties}
mvn -q -B compile
java -cp target/classes standin.StandInNode "$arguments" stubs/node &
node=$!
trap 'kill $node' EXIT
address=$(sed -n 's/^address=//p' "$arguments")
port=$(sed -n 's/^httpPort=//p' "$arguments")
until (exec 3<>"/dev/tcp/$address/$port") 2>/dev/null; do sleep 0.2; done
java -cp target/classes standin.StandInLauncher "$arguments"
