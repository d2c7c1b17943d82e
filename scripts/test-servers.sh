#!/usr/bin/env bash
# Installs and starts, on loopback, the servers the tests talk to (run as root):
# MariaDB with the test database and user of src/test/resources/config.properties.
set -euo pipefail

PACKAGES="mariadb-server"
missing=""
for p in $PACKAGES; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# MariaDB
if ! mysqladmin ping --silent 2>/dev/null; then
  service mariadb start >/dev/null || (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for _ in $(seq 30); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS commons_test;
CREATE USER IF NOT EXISTS 'commons'@'localhost' IDENTIFIED BY 'commons';
CREATE USER IF NOT EXISTS 'commons'@'127.0.0.1' IDENTIFIED BY 'commons';
GRANT ALL ON commons_test.* TO 'commons'@'localhost';
GRANT ALL ON commons_test.* TO 'commons'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "test servers: up"
