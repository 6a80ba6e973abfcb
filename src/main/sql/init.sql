-- Schema of res/raw/init, the database the app starts from; the build turns it into that file.
-- Column names stand in brackets: UpgradeHelper finds columns by that pattern.
-- version holds the UTC time of the last change: triggers stamp it when a row is inserted without one
-- or changed without a new one, and a deleted row moves to the _deleted twin with the deletion time.

CREATE TABLE [tbl_bill] ([id] TEXT PRIMARY KEY, [amount] REAL, [title] TEXT, [description] TEXT, [date] TEXT, [month] TEXT, [category_id] TEXT, [sub_category_id] TEXT, [account_id] TEXT, [to_account_id] TEXT, [borrower_id] TEXT, [member_id] TEXT, [kind] TEXT, [created_time] TEXT, [version] TEXT);
CREATE TABLE [tbl_bill_deleted] ([id] TEXT PRIMARY KEY, [amount] REAL, [title] TEXT, [description] TEXT, [date] TEXT, [month] TEXT, [category_id] TEXT, [sub_category_id] TEXT, [account_id] TEXT, [to_account_id] TEXT, [borrower_id] TEXT, [member_id] TEXT, [kind] TEXT, [created_time] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_bill_insert] AFTER INSERT ON [tbl_bill] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_bill] SET version=datetime('now'), created_time=coalesce(NEW.created_time, datetime('now')) WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_bill_update] AFTER UPDATE ON [tbl_bill] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_bill] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_bill_delete] AFTER DELETE ON [tbl_bill] BEGIN
    INSERT OR REPLACE INTO [tbl_bill_deleted] (id, amount, title, description, date, month, category_id, sub_category_id, account_id, to_account_id, borrower_id, member_id, kind, created_time, version) VALUES (OLD.id, OLD.amount, OLD.title, OLD.description, OLD.date, OLD.month, OLD.category_id, OLD.sub_category_id, OLD.account_id, OLD.to_account_id, OLD.borrower_id, OLD.member_id, OLD.kind, OLD.created_time, datetime('now'));
END;

CREATE TABLE [tbl_account] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [amount] REAL, [description] TEXT, [version] TEXT);
CREATE TABLE [tbl_account_deleted] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [amount] REAL, [description] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_account_insert] AFTER INSERT ON [tbl_account] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_account] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_account_update] AFTER UPDATE ON [tbl_account] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_account] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_account_delete] AFTER DELETE ON [tbl_account] BEGIN
    INSERT OR REPLACE INTO [tbl_account_deleted] (id, name, kind, amount, description, version) VALUES (OLD.id, OLD.name, OLD.kind, OLD.amount, OLD.description, datetime('now'));
END;

CREATE TABLE [tbl_borrower] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TABLE [tbl_borrower_deleted] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_borrower_insert] AFTER INSERT ON [tbl_borrower] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_borrower] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_borrower_update] AFTER UPDATE ON [tbl_borrower] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_borrower] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_borrower_delete] AFTER DELETE ON [tbl_borrower] BEGIN
    INSERT OR REPLACE INTO [tbl_borrower_deleted] (id, name, kind, version) VALUES (OLD.id, OLD.name, OLD.kind, datetime('now'));
END;

CREATE TABLE [tbl_category] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TABLE [tbl_category_deleted] ([id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_category_insert] AFTER INSERT ON [tbl_category] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_category] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_category_update] AFTER UPDATE ON [tbl_category] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_category] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_category_delete] AFTER DELETE ON [tbl_category] BEGIN
    INSERT OR REPLACE INTO [tbl_category_deleted] (id, name, kind, version) VALUES (OLD.id, OLD.name, OLD.kind, datetime('now'));
END;

CREATE TABLE [tbl_sub_category] ([id] TEXT PRIMARY KEY, [category_id] TEXT, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TABLE [tbl_sub_category_deleted] ([id] TEXT PRIMARY KEY, [category_id] TEXT, [name] TEXT, [kind] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_sub_category_insert] AFTER INSERT ON [tbl_sub_category] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_sub_category] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_sub_category_update] AFTER UPDATE ON [tbl_sub_category] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_sub_category] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_sub_category_delete] AFTER DELETE ON [tbl_sub_category] BEGIN
    INSERT OR REPLACE INTO [tbl_sub_category_deleted] (id, category_id, name, kind, version) VALUES (OLD.id, OLD.category_id, OLD.name, OLD.kind, datetime('now'));
END;

CREATE TABLE [tbl_member] ([id] TEXT PRIMARY KEY, [name] TEXT, [description] TEXT, [version] TEXT);
CREATE TABLE [tbl_member_deleted] ([id] TEXT PRIMARY KEY, [name] TEXT, [description] TEXT, [version] TEXT);
CREATE TRIGGER [tbl_member_insert] AFTER INSERT ON [tbl_member] WHEN NEW.version IS NULL BEGIN
    UPDATE [tbl_member] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_member_update] AFTER UPDATE ON [tbl_member] WHEN NEW.version IS OLD.version BEGIN
    UPDATE [tbl_member] SET version=datetime('now') WHERE rowid=NEW.rowid;
END;
CREATE TRIGGER [tbl_member_delete] AFTER DELETE ON [tbl_member] BEGIN
    INSERT OR REPLACE INTO [tbl_member_deleted] (id, name, description, version) VALUES (OLD.id, OLD.name, OLD.description, datetime('now'));
END;

CREATE TABLE [tbl_setting] ([user_id] TEXT, [password] TEXT, [sync_time] TEXT, [sync_username] TEXT, [sync_password] TEXT, [version] TEXT);
INSERT INTO [tbl_setting] VALUES ('', '', '2008-08-08 08:08:08', '', '', '1');
