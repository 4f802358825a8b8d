-- The customer's import database (settings importdb.JDBC.*): the persons that the database import
-- reads, with the entities each one is a member of and subscribes to, by entity id.
CREATE TABLE IF NOT EXISTS import_person (
    external_id VARCHAR(255) PRIMARY KEY,
    email       VARCHAR(255),
    first_name  VARCHAR(255),
    last_name   VARCHAR(255),
    title       VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS import_membership (
    external_id VARCHAR(255) NOT NULL REFERENCES import_person (external_id) ON DELETE CASCADE,
    entity_id   BIGINT       NOT NULL,
    PRIMARY KEY (external_id, entity_id)
);
CREATE TABLE IF NOT EXISTS import_subscription (
    external_id VARCHAR(255) NOT NULL REFERENCES import_person (external_id) ON DELETE CASCADE,
    entity_id   BIGINT       NOT NULL,
    PRIMARY KEY (external_id, entity_id)
);
