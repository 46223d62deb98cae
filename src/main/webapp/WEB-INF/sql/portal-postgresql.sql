-- PostgreSQL schema of the database variants (DB2... and OldDB... classes, portal.db.* settings).
-- Names are unquoted, so T_PORTAL_CHANNELS and t_portal_channels name the same table.
-- Load it into the database that portal.db.url names, e.g.
--   psql -h 127.0.0.1 -U postgres -d postgres -f WEB-INF/sql/portal-postgresql.sql

-- users' pages (Castor XML of conf/userconfig-mapping.xml); the user managers add the template
-- row USER_portaluser from users/blank/config.xml themselves
create table t_portal_userconfig (
    loginname varchar(255) primary key,
    content text
);

-- channels (portlet entities) whose ids do not start with sys: one <portlet> of
-- conf/singleportletentity-mapping.xml each
create table t_portal_channels (
    id serial primary key,
    channelid varchar(255) not null,
    content text,
    usenum bigint default 0
);

-- access grants: typeid 0 user, 1 group, 2 role; actionid a PermissionAction code
create table t_portal_portletaccess (
    typeid integer not null,
    objectid varchar(255) not null,
    channelid varchar(255) not null,
    actionid integer not null
);

-- portlet preferences (conf/portletpreferences-mapping.xml) by user and channel
create table t_portal_portlet_preferences (
    loginname varchar(255) not null,
    channelid varchar(255) not null,
    content text,
    primary key (loginname, channelid)
);

-- users' own background images (bgid=ownbg); filedate is the cached file's lastModified
create table t_portal_background (
    userid varchar(255) primary key,
    filetype varchar(32),
    background bytea,
    filedate bigint
);

-- the tables of the current schema, as the checkself classes ask for them
create view tab as
    select cast(upper(table_name) as varchar(128)) as tname, cast('TABLE' as varchar(7)) as tabtype
    from information_schema.tables
    where table_schema = current_schema() and table_type = 'BASE TABLE';
