-- The tables that JProgram writes to: tprog (and tprg, used by -sbai) registers a program,
-- tprogconfig stores its definition.
CREATE TABLE IF NOT EXISTS tprog (
	product VARCHAR(50) NOT NULL,
	programid VARCHAR(50) NOT NULL,
	progtype VARCHAR(10),
	system VARCHAR(1),
	progname VARCHAR(100),
	description VARCHAR(200),
	iconfile VARCHAR(100),
	PRIMARY KEY (product, programid)
);

CREATE TABLE IF NOT EXISTS tprg (
	product VARCHAR(50) NOT NULL,
	programid VARCHAR(50) NOT NULL,
	progtype VARCHAR(10),
	system VARCHAR(1),
	progname VARCHAR(100),
	description VARCHAR(200),
	iconfile VARCHAR(100),
	PRIMARY KEY (product, programid)
);

CREATE TABLE IF NOT EXISTS tprogconfig (
	progid VARCHAR(50) NOT NULL,
	progname VARCHAR(100),
	tablename VARCHAR(50),
	xmlfile VARCHAR(200),
	xmltext LONGTEXT,
	PRIMARY KEY (progid)
);
