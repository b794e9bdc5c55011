#!/bin/bash
# Installs and starts MariaDB when needed, then creates the database and user that
# global_config.xml names and loads sql/tables.sql into it.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS fskit;
CREATE USER IF NOT EXISTS 'fskit'@'localhost' IDENTIFIED BY 'fskit';
CREATE USER IF NOT EXISTS 'fskit'@'127.0.0.1' IDENTIFIED BY 'fskit';
GRANT ALL ON fskit.* TO 'fskit'@'localhost';
GRANT ALL ON fskit.* TO 'fskit'@'127.0.0.1';"
mariadb fskit < sql/tables.sql
