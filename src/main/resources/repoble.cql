CREATE KEYSPACE IF NOT EXISTS repoble WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
CREATE TABLE IF NOT EXISTS repoble.raw2search (processed boolean, ts10 bigint, PRIMARY KEY (processed, ts10));
CREATE TABLE IF NOT EXISTS repoble.rawsearch (shortname text, ts10 bigint, raspid text, ts bigint, a int, PRIMARY KEY ((shortname, ts10), raspid, ts));
CREATE TABLE IF NOT EXISTS repoble.currentxy (shortname text PRIMARY KEY, x double, y double);
CREATE TABLE IF NOT EXISTS repoble.currentxytri (shortname text PRIMARY KEY, x double, y double);
