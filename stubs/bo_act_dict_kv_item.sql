-- Stand-in for the BPM platform: its dictionary items table, read for KEYDICT data sources.
CREATE TABLE IF NOT EXISTS bo_act_dict_kv_item (
    DICTKEY VARCHAR(128) NOT NULL,
    ITEMNO VARCHAR(64) NOT NULL,
    CNNAME VARCHAR(255),
    PRIMARY KEY (DICTKEY, ITEMNO)
) DEFAULT CHARSET = utf8mb4;
