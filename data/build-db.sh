#!/bin/sh
# Builds the bundled database from data/asotfm.sql with the sqlite3 CLI (Debian package sqlite3)
# and splits it in two halves, src/main/assets/asotfm.db.part1 and .part2, which the app joins in order.
set -e
cd "$(dirname "$0")/.."
db=$(mktemp)
rm -f "$db"
sqlite3 "$db" < data/asotfm.sql
sqlite3 "$db" "VACUUM;"
size=$(wc -c < "$db")
half=$((size / 2))
mkdir -p src/main/assets
head -c "$half" "$db" > src/main/assets/asotfm.db.part1
tail -c "+$((half + 1))" "$db" > src/main/assets/asotfm.db.part2
rm -f "$db"
echo "asotfm.db: $size bytes -> part1 $half, part2 $((size - half))"
