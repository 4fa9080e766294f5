create table if not exists TFORMDATA (
    PROCESSID varchar(32),
    USERID varchar(64),
    AGENCYID varchar(64),
    FUNDOPPNUMBER varchar(64),
    COMPETITIONID varchar(64),
    CFDANUMBER varchar(16),
    SUBMISSIONTITLE varchar(255),
    AGENCYTRACKINGID varchar(64),
    RECEIVEDDATE timestamp,
    GRANTAPPLICATIONXML clob
);

create table if not exists TSTATUS (
    PROCESSID varchar(32),
    TIMESTAMP timestamp,
    STATUS varchar(64)
);

create table if not exists TATTACHMENT (
    PROCESSID varchar(32),
    CONTENTID varchar(255),
    MIMETYPE varchar(128),
    FILEDATA blob
);

create table if not exists TOPPORTUNITY (
    FUNDOPPNUMBER varchar(64),
    OPPORTUNITYTITLE varchar(255),
    OPENINGDATE date,
    CLOSINGDATE date,
    CFDANUMBER varchar(16),
    COMPETITIONID varchar(64),
    SCHEMAURL varchar(255),
    INSTRUCTIONSURL varchar(255)
);
