#!/usr/bin/env bash
# Writes a public.xml into $1 that pins every resource type but attr to a type id from 0x05 on.
# Debian's aapt must place attr first, and com/alvaza/pkt/R.java (first commit) holds the attr id
# 0x7f0404bd: with ids 1 to 3 left empty and attr at 4, aapt accepts that id (src/main/res/values/public.xml).
# The other arguments are the resource folders that aapt reads.
set -eu
shopt -s nullglob
out=$1; shift
{
    for r in "$@"; do
        for d in "$r"/*/; do
            t=$(basename "$d"); t=${t%%-*}
            if [ "$t" = values ]; then
                cat "$d"*.xml /dev/null | grep -oE '<(string|color|dimen|style|bool|integer|fraction|plurals|array|string-array|integer-array|drawable|item)( [a-z:]+="[^"]*")+' |
                    awk '{ tag = substr($1, 2); name = ""; type = tag
                           for (i = 2; i <= NF; i++) { split($i, kv, "\""); if (kv[1] == "name=") name = kv[2]; if (kv[1] == "type=") type = kv[2] }
                           if (type ~ /-array$/) type = "array"
                           if (name != "" && type != "item") print type, name }'
            else
                for f in "$d"*; do n=$(basename "$f"); echo "$t ${n%%.*}"; done
            fi
        done
    done
} | awk '$1 != "attr" && !($1 in seen) { seen[$1] = $2; order[++n] = $1 }
         END { print "<resources>"; for (i = 1; i <= n; i++) printf "    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\" />\n", order[i], seen[order[i]], i + 4; print "</resources>" }' > "$out/public-pins.xml"
