#!/usr/bin/env bash
# Stands in for a hotel's database server: installs Debian's MariaDB when it is missing, starts it
# on localhost, creates the database and user that stubs/config.ini names, and loads the emulator's
# tables (stubs/emulator.sql) and the plug-in's own (mentions.sql).
set -euo pipefail
cd "$(dirname "$0")/.."
sudo=""
[ "$(id -u)" -eq 0 ] || sudo="sudo"
setting() { sed -n "s/^$1=//p" stubs/config.ini; }
db=$(setting db.database); user=$(setting db.username); password=$(setting db.password)

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    $sudo apt-get update -q
    DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -q mariadb-server
fi
if ! $sudo mariadb-admin ping >/dev/null 2>&1; then
    $sudo service mariadb start
fi

$sudo mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\`;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL ON \`$db\`.* TO '$user'@'localhost';
GRANT ALL ON \`$db\`.* TO '$user'@'127.0.0.1';
SQL
$sudo mariadb "$db" < stubs/emulator.sql
$sudo mariadb "$db" < mentions.sql
