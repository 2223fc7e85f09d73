#!/usr/bin/env bash
# Builds the program, assembles its Equinox runtime folder under target/runtime and starts the chess workbench.
#   CHESS_WORKSPACE  the workspace folder (default: ~/.renritec-chess/workspace)
#   SKIP_BUILD=1     reuse the last build
#   CHESS_SOUND_STUB=1  play sounds on the stand-in of stubs/sound, for machines without a sound device
# Without a DISPLAY it starts an Xvfb of its own on :99, stopped when the program ends.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
RT=$ROOT/target/runtime
JARS=$RT/jars
PLUGINS=$RT/plugins
WORKSPACE=${CHESS_WORKSPACE:-$HOME/.renritec-chess/workspace}

cd "$ROOT"
[ -n "${SKIP_BUILD:-}" ] || mvn -q -B -DskipTests package

rm -rf "$PLUGINS" "$RT/configuration"
mkdir -p "$PLUGINS" "$RT/configuration" "$WORKSPACE"

# The project's bundle, as a directory: EngineManager only takes engines of a bundle deployed as one.
BUNDLE=$PLUGINS/com.renritec.games
mkdir -p "$BUNDLE/lib"
cp -r target/classes/. META-INF plugin.xml rsc "$BUNDLE/"
cp "$JARS"/{timingframework,vorbisspi,jorbis,tritonus-share}-*.jar "$BUNDLE/lib/"

# Jars that are no bundles get wrapped in one: wrap NAME VERSION EXPORT-ATTRIBUTES JAR-PATTERN...
wrap() {
	local name=$1 version=$2 attributes=$3 dir jar classPath=. exports
	shift 3
	dir=$(mktemp -d)
	for pattern in "$@"; do
		for jar in "$JARS"/$pattern; do
			cp "$jar" "$dir/"
			classPath="$classPath,$(basename "$jar")"
		done
	done
	exports=$(for jar in "$dir"/*.jar; do unzip -Z1 "$jar"; done | grep '\.class$' | sed 's|/[^/]*$||' | sort -u \
		| tr / . | sed "s/\$/$attributes/" | paste -sd,)
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: $name"
		echo "Bundle-Version: $version"
		echo "Bundle-ClassPath: $classPath" | fold -w 70 | sed '2,$s/^/ /'
		echo "Export-Package: $exports" | fold -w 70 | sed '2,$s/^/ /'
		echo "DynamicImport-Package: *"
	} > "$dir/MANIFEST.MF"
	jar --create --file "$PLUGINS/$name-$version.jar" --manifest "$dir/MANIFEST.MF" -C "$dir" . 2>/dev/null \
		|| (cd "$dir" && jar cfm "$PLUGINS/$name-$version.jar" MANIFEST.MF *.jar)
	rm -rf "$dir"
}
wrap org.apache.batik.css 1.17.0 "" 'batik-*.jar' 'xmlgraphics-commons-*.jar' 'commons-logging-*.jar'
wrap org.w3c.css.sac 1.3.0 ";version=1.3.0" 'xml-apis-ext-*.jar'
wrap org.apache.commons.jxpath 1.3.0 ";version=1.3.0" 'commons-jxpath-*.jar'

for jar in "$JARS"/*.jar; do
	case $(basename "$jar") in
		batik-*|xmlgraphics-commons-*|commons-logging-*|xml-apis-ext-*|commons-jxpath-*|timingframework-*|vorbisspi-*|jorbis-*|tritonus-share-*|osgi.annotation-*|org.osgi.namespace.*|org.eclipse.equinox.launcher-*) ;;
		org.eclipse.osgi-*) cp "$jar" "$PLUGINS/org.eclipse.osgi_$(basename "$jar" .jar | sed 's/.*-//').jar" ;;
		*) cp "$jar" "$PLUGINS/" ;;
	esac
done

bundles=
for entry in "$PLUGINS"/*; do
	name=$(basename "$entry")
	case $name in
		org.eclipse.osgi_*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
		org.eclipse.core.runtime-*) start=@4:start ;;
		*) start= ;;
	esac
	[ -d "$entry" ] && entry=$entry/
	bundles="$bundles${bundles:+,}reference:file:$entry$start"
done
cat > "$RT/configuration/config.ini" <<CONFIG
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.renritec.games.application
osgi.clean=true
CONFIG

# Engines are found by name on the PATH; Debian puts them in /usr/games. Without a Crafty of its own the machine
# gets the stand-in of stubs/crafty.
export PATH=$PATH:/usr/games
command -v crafty >/dev/null || export PATH=$PATH:$ROOT/stubs/crafty

if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
	# Stopped when this script ends; the script ends with the program's exit status.
	trap "kill $!" EXIT
	export DISPLAY=:99
	sleep 2
fi

# The launcher finds the framework as plugins/org.eclipse.osgi_VERSION.jar and ends the process when the workbench closes.
LAUNCH_CLASSPATH=$(echo "$JARS"/org.eclipse.equinox.launcher-*.jar)
if [ -n "${CHESS_SOUND_STUB:-}" ]; then
	rm -rf "$RT/sound-stub"
	javac -d "$RT/sound-stub" stubs/sound/java/stubs/sound/*.java
	cp -r stubs/sound/resources/. "$RT/sound-stub/"
	LAUNCH_CLASSPATH=$RT/sound-stub:$LAUNCH_CLASSPATH
fi

java -cp "$LAUNCH_CLASSPATH" org.eclipse.equinox.launcher.Main -install "$RT" -configuration "$RT/configuration" -data "$WORKSPACE" -consoleLog "$@"
