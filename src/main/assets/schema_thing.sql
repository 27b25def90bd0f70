-- Local cache of things (Model3.Thing + Model2.MongoBaseStruct) and of the grid regions they
-- were fetched for (Model3.GridRegionThing). Run by DataAccessDB.prepareDB; statements are
-- separated by semicolons.

CREATE TABLE IF NOT EXISTS Thing (
	MgIdLong INTEGER PRIMARY KEY,
	CrtAt INTEGER NOT NULL DEFAULT 0,
	IsDeleted INTEGER NOT NULL DEFAULT 0,
	TypePath TEXT DEFAULT '',
	Title TEXT DEFAULT '',
	KeywordStr TEXT DEFAULT '',
	UserId INTEGER DEFAULT 0,
	SaleRent INTEGER DEFAULT 0,
	ExpireTime INTEGER DEFAULT 0,
	Price INTEGER DEFAULT 0,
	RelateWay TEXT DEFAULT '',
	Shuoming TEXT DEFAULT '',
	DetailUrl TEXT DEFAULT '',
	OldLevel INTEGER DEFAULT 0,
	SeeTimeDesc TEXT DEFAULT '',
	UseTimeDesc TEXT DEFAULT '',
	DeviceId TEXT DEFAULT '',
	Province TEXT DEFAULT '',
	City TEXT DEFAULT '',
	District TEXT DEFAULT '',
	Longitude REAL DEFAULT 0,
	Latitude REAL DEFAULT 0,
	IfHaveInvoice INTEGER DEFAULT 0,
	IfHaveOriginBox INTEGER DEFAULT 0,
	gridCenterAsRegionId TEXT
);

CREATE INDEX IF NOT EXISTS idx_Thing_gridCenterAsRegionId ON Thing (gridCenterAsRegionId);

CREATE TABLE IF NOT EXISTS GridRegionThing (
	gridCenterAsRegionId TEXT PRIMARY KEY,
	centerLon REAL,
	centerLat REAL,
	westLng REAL,
	southLat REAL,
	eastLng REAL,
	northLat REAL,
	createTimeInMilliSec INTEGER DEFAULT 0,
	itemCount INTEGER DEFAULT 0,
	canLoadMore INTEGER DEFAULT 0,
	TypePath TEXT DEFAULT '',
	wordInTitle TEXT DEFAULT '',
	keyword TEXT DEFAULT '',
	SaleRent INTEGER DEFAULT 0,
	PriceMin INTEGER DEFAULT -1,
	IncludePriceMin INTEGER DEFAULT 0,
	PriceMax INTEGER DEFAULT -1,
	IncludePriceMax INTEGER DEFAULT 0,
	onlyHaveInvoice INTEGER DEFAULT 0,
	OldLevelMin INTEGER DEFAULT 0,
	IncludeOldLevelMin INTEGER DEFAULT 0,
	OldLevelMax INTEGER DEFAULT 0,
	IncludeOldLevelMax INTEGER DEFAULT 0,
	onlyHaveOriginBox INTEGER DEFAULT 0,
	onlyNotExpire INTEGER DEFAULT 0,
	ExpireTimeMin INTEGER DEFAULT 0,
	IncludeExpireTimeMin INTEGER DEFAULT 0,
	ExpireTimeMax INTEGER DEFAULT 0,
	IncludeExpireTimeMax INTEGER DEFAULT 0
);

CREATE INDEX IF NOT EXISTS idx_GridRegionThing_createTime ON GridRegionThing (createTimeInMilliSec);
