#!/usr/bin/env bash
# Starts everything the program needs beside itself, on this machine: PostgreSQL (and the acrm
# database when it is missing, or always with --fresh-db), the FTP server of the account
# `workflow` (Debian's vsftpd on port 2121, files under /var/lib/acrm-ftp/workflow, seeded from src/main/ftp/), and
# GreenMail for SMTP (3025) and POP3 (3110), its web API moved to 8025, and the stand-ins of
# stubs/ (README). Each step is skipped when its server already answers.
set -euo pipefail
cd "$(dirname "$0")/.."
export PGHOST=${PGHOST:-127.0.0.1} PGPORT=${PGPORT:-5432} PGUSER=${PGUSER:-postgres}
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }

# PostgreSQL
if ! up 5432; then
  pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
  for _ in $(seq 30); do up 5432 && break; sleep 1; done
fi
if [ "${1:-}" = "--fresh-db" ] || ! psql -d "${ACRM_DB:-acrm}" -c 'select 1' >/dev/null 2>&1; then
  bin/db-init.sh
fi

# FTP: vsftpd with the local user workflow (password workflow), as the FTP account row says.
if ! up 2121; then
  command -v vsftpd >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq vsftpd >/dev/null; }
  id workflow >/dev/null 2>&1 || useradd -m -d /var/lib/acrm-ftp/workflow -s /bin/bash workflow
  echo 'workflow:workflow' | chpasswd
  mkdir -p /var/run/vsftpd/empty /var/lib/acrm-ftp/workflow
  cat > /tmp/acrm-vsftpd.conf <<CONF
listen=YES
listen_port=2121
listen_address=127.0.0.1
background=YES
anonymous_enable=NO
local_enable=YES
chroot_local_user=YES
allow_writeable_chroot=YES
write_enable=YES
local_umask=022
pasv_enable=YES
pasv_min_port=40000
pasv_max_port=40100
pasv_address=127.0.0.1
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
seccomp_sandbox=NO
CONF
  vsftpd /tmp/acrm-vsftpd.conf
  for _ in $(seq 20); do up 2121 && break; sleep 0.5; done
fi

# Seed files of the FTP accounts (src/main/ftp/), copied where none stands yet.
if [ -d src/main/ftp ]; then cp -rn src/main/ftp/. /var/lib/acrm-ftp/workflow/; fi
chown -R workflow /var/lib/acrm-ftp/workflow

# GreenMail: SMTP 3025, POP3 3110; users are made on first login.
if ! up 3025; then
  mkdir -p target/servers
  jar=target/servers/greenmail-standalone-1.6.15.jar
  [ -f "$jar" ] || mvn -q -B dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/servers
  nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.auth.disabled -Dgreenmail.api.port=8025 -jar "$jar" > target/servers/greenmail.log 2>&1 &
  for _ in $(seq 30); do up 3025 && break; sleep 1; done
fi
# Stand-ins in stubs/ for the hosts no registry serves, run from source on the program's classpath:
# the CTI statistics service (8091) and the SMS gateways of Wemedia (SOAP, 9481) and EtOne (HTTP, 9482).
cp=target/servers/runtime-cp.txt
[ -f "$cp" ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile="$cp" -Dmdep.includeScope=runtime
stub() { # port, source file
  up "$1" && return
  nohup java --add-opens java.base/jdk.internal.misc=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "$(cat "$cp")" "$2" "$1" > "target/servers/$(basename "$2" .java).log" 2>&1 &
  for _ in $(seq 60); do up "$1" && break; sleep 1; done
}
stub 8091 stubs/cti/CtiStatServer.java
stub 9481 stubs/wemedia/WemediaSmsGateway.java
stub 9482 stubs/etone/EtoneSmsGateway.java
echo "services up"
