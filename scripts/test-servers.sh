#!/usr/bin/env bash
# Installs and starts, on loopback, the servers the tests talk to (run as root):
# MariaDB with the test database and user of src/test/resources/config.properties;
# OpenSSH on 127.0.0.1:22 with the test user of src/test/resources/servers.properties, its host keys in
# ~/.ssh/known_hosts, sshpass and rsync;
# Redis on 127.0.0.1:6379, as src/test/resources/redis.properties says;
# Cassandra on 127.0.0.1:9042 with PasswordAuthenticator (scripts/cassandra), for cassandra.properties.
set -euo pipefail

PACKAGES="mariadb-server openssh-server sshpass rsync redis-server"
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

# OpenSSH: a password login for the test user, whose bash shows a known prompt
if ! id commons >/dev/null 2>&1; then
  useradd -m -s /bin/bash commons
fi
echo 'commons:commons' | chpasswd
cat > /home/commons/.bashrc <<'RC'
PS1='commons-shell$ '
RC
printf 'set enable-bracketed-paste off\n' > /home/commons/.inputrc
printf '[ -f ~/.bashrc ] && . ~/.bashrc\n' > /home/commons/.bash_profile
chown commons: /home/commons/.bashrc /home/commons/.inputrc /home/commons/.bash_profile
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
if ! (echo > /dev/tcp/127.0.0.1/22) 2>/dev/null; then
  /usr/sbin/sshd -o ListenAddress=127.0.0.1 -o Port=22 -o PasswordAuthentication=yes -o KbdInteractiveAuthentication=yes -o PrintMotd=no
  for _ in $(seq 10); do (echo > /dev/tcp/127.0.0.1/22) 2>/dev/null && break; sleep 1; done
fi
# the SSH clients verify host keys: this user's known_hosts gets the server's keys, read from its own files
mkdir -p ~/.ssh
ssh-keygen -R 127.0.0.1 >/dev/null 2>&1 || true
awk '{print "127.0.0.1", $1, $2}' /etc/ssh/ssh_host_*_key.pub >> ~/.ssh/known_hosts

# Redis
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' >/dev/null
  for _ in $(seq 10); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
fi

# Cassandra
bash "$(dirname "$0")/cassandra/start.sh"

echo "test servers: up"
