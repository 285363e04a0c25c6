-- PostgreSQL schema of the incident tracker: the tables and columns that the application's SQL names.
CREATE TABLE UserRole (
  RoleId SERIAL PRIMARY KEY,
  Description VARCHAR(50) NOT NULL
);

-- user names are stored upper-case: the application compares them with UPPER(...)
CREATE TABLE Operator (
  Username VARCHAR(30) PRIMARY KEY,
  ScreenName VARCHAR(100),
  Password VARCHAR(64),
  RoleId INTEGER NOT NULL REFERENCES UserRole
);

CREATE TABLE OpState (
  OpStateId SERIAL PRIMARY KEY,
  Description VARCHAR(30) NOT NULL
);

CREATE TABLE IncidentType (
  IncidentTypeId SERIAL PRIMARY KEY,
  Description VARCHAR(30) NOT NULL
);

CREATE TABLE ReportingGroup (
  ReportingGroupId SERIAL PRIMARY KEY,
  Description VARCHAR(50) NOT NULL
);

CREATE TABLE Incident (
  IncidentNumber SERIAL PRIMARY KEY,
  created TIMESTAMP NOT NULL DEFAULT now(),
  IncidentTypeId INTEGER NOT NULL REFERENCES IncidentType,
  Title VARCHAR(200) NOT NULL,
  OpStateId INTEGER NOT NULL REFERENCES OpState,
  ReportingGroupId INTEGER NOT NULL REFERENCES ReportingGroup
);

-- flags are SMALLINT 0/1: the application reads them with getBoolean and getInt
CREATE TABLE IncidentFilter (
  Username VARCHAR(30) PRIMARY KEY REFERENCES Operator,
  OnTitle SMALLINT NOT NULL DEFAULT 0,
  TitlePattern VARCHAR(200),
  OnType SMALLINT NOT NULL DEFAULT 0,
  EveryType SMALLINT NOT NULL DEFAULT 0,
  Communication SMALLINT NOT NULL DEFAULT 0,
  Control SMALLINT NOT NULL DEFAULT 0,
  Electrification SMALLINT NOT NULL DEFAULT 0,
  Intrusion SMALLINT NOT NULL DEFAULT 0,
  Maintenance SMALLINT NOT NULL DEFAULT 0,
  NearMiss SMALLINT NOT NULL DEFAULT 0,
  Passenger SMALLINT NOT NULL DEFAULT 0,
  PublicIncident SMALLINT NOT NULL DEFAULT 0,
  Signals SMALLINT NOT NULL DEFAULT 0,
  Staff SMALLINT NOT NULL DEFAULT 0,
  Structure SMALLINT NOT NULL DEFAULT 0,
  Track SMALLINT NOT NULL DEFAULT 0,
  Train SMALLINT NOT NULL DEFAULT 0,
  Weather SMALLINT NOT NULL DEFAULT 0,
  OnOpState SMALLINT NOT NULL DEFAULT 0,
  OpStateOpen SMALLINT NOT NULL DEFAULT 0,
  OpStateClosed SMALLINT NOT NULL DEFAULT 0
);

CREATE TABLE Service_Incident (
  IncidentNumber INTEGER NOT NULL REFERENCES Incident,
  a_ServiceId INTEGER NOT NULL
);

CREATE TABLE Incident_Issue (
  IncidentNumber INTEGER NOT NULL REFERENCES Incident,
  IssueId INTEGER NOT NULL
);

INSERT INTO OpState (Description) VALUES ('Open'), ('Closed');

INSERT INTO IncidentType (Description) VALUES ('Communication'), ('Control'), ('Electrification'),
  ('Intrusion'), ('Maintenance'), ('NearMiss'), ('Passenger'), ('Public'), ('Signals'), ('Staff'),
  ('Structure'), ('Track'), ('Train'), ('Weather');
