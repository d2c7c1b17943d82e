#!/usr/bin/env bash
# Starts the single-node Cassandra of cassandra.yaml (org.apache.cassandra:cassandra-all from Maven Central) in its
# own JVM, with its own classpath, and waits for its CQL port on 127.0.0.1:9042.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if (echo > /dev/tcp/127.0.0.1/9042) 2>/dev/null; then exit 0; fi
mvn -B -q -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile=/var/tmp/commons-cassandra.cp
mkdir -p /var/tmp/commons-cassandra
sed "s|KEYSTORE|$here/../../src/test/resources/test-keystore.p12|" "$here/cassandra.yaml" > /var/tmp/commons-cassandra.yaml
opens=""
for p in java.base/java.io java.base/java.lang java.base/java.lang.module java.base/java.lang.reflect java.base/java.math \
  java.base/java.net java.base/java.nio java.base/java.util java.base/java.util.concurrent java.base/java.util.concurrent.atomic \
  java.base/jdk.internal.loader java.base/jdk.internal.math java.base/jdk.internal.module java.base/jdk.internal.ref \
  java.base/jdk.internal.reflect java.base/jdk.internal.util.jar java.base/sun.nio.ch jdk.management/com.sun.management.internal; do
  opens="$opens --add-opens $p=ALL-UNNAMED"
done
for p in java.base/jdk.internal.misc java.base/jdk.internal.ref java.base/sun.nio.ch java.management.rmi/com.sun.jmx.remote.internal.rmi \
  java.rmi/sun.rmi.registry java.rmi/sun.rmi.server java.sql/java.sql; do
  opens="$opens --add-exports $p=ALL-UNNAMED"
done
nohup java -Xms512m -Xmx1g -XX:+UseG1GC -Djava.net.preferIPv4Stack=true -Djdk.attach.allowAttachSelf=true \
  -Dcassandra.config=file:///var/tmp/commons-cassandra.yaml -Dcassandra.storagedir=/var/tmp/commons-cassandra \
  -Dcassandra.superuser_setup_delay_ms=0 -Dcassandra.skip_wait_for_gossip_to_settle=0 -Dcassandra.ring_delay_ms=100 \
  -Dcassandra-foreground=yes -Dcassandra.jmx.local.port=7199 $opens \
  -cp "$(cat /var/tmp/commons-cassandra.cp)" org.apache.cassandra.service.CassandraDaemon > /var/tmp/commons-cassandra.log 2>&1 &
for _ in $(seq 90); do
  (echo > /dev/tcp/127.0.0.1/9042) 2>/dev/null && grep -q "Created default superuser\|superuser role" /var/tmp/commons-cassandra.log && exit 0
  (echo > /dev/tcp/127.0.0.1/9042) 2>/dev/null && [ -d /var/tmp/commons-cassandra/data/system_auth ] && sleep 3 && exit 0
  sleep 2
done
echo "Cassandra did not start; see /var/tmp/commons-cassandra.log" >&2
exit 1
