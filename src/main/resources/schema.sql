-- 第一数据库结构：AddLog 写入的日志表（MongoDB 不可用时），以及 JdbcConnect.pageByStoredProcedure 调用的分页存储过程
-- 载入：mysql backend < schema.sql

-- 登录日志（字段同 MongoLog 的 loginLog 文档，时间格式 yyyy/MM/dd HH:mm:ss）
CREATE TABLE IF NOT EXISTS loginLog (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userName VARCHAR(100),
	realName VARCHAR(100),
	typeId VARCHAR(50),
	browserType VARCHAR(200),
	loginType VARCHAR(20),
	loginIp VARCHAR(100),
	cityId VARCHAR(50),
	cantonId VARCHAR(50),
	companyId VARCHAR(50),
	loginTime VARCHAR(19)
) DEFAULT CHARSET=utf8mb4;

-- 操作日志（字段同 MongoLog 的 operation 文档）
CREATE TABLE IF NOT EXISTS operation (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userName VARCHAR(100),
	realName VARCHAR(100),
	companyId VARCHAR(50),
	operationType VARCHAR(100),
	operationContent TEXT,
	operationTime VARCHAR(19)
) DEFAULT CHARSET=utf8mb4;

-- 分页存储过程：表名、字段、每页条数、页码、排序（不含 order by）、条件（不含 where）、
-- 接收总记录数的会话变量名（如 @a）。返回该页记录，总记录数存入该变量。
DROP PROCEDURE IF EXISTS alteVan;
DELIMITER //
CREATE PROCEDURE alteVan(IN tableName VARCHAR(200), IN tableFields VARCHAR(2000),
	IN pageSize VARCHAR(20), IN pageNo VARCHAR(20), IN orderStr VARCHAR(500),
	IN whereStr VARCHAR(2000), IN totalVar VARCHAR(64))
BEGIN
	DECLARE rowsPerPage INT DEFAULT CAST(pageSize AS SIGNED);
	DECLARE firstIndex INT DEFAULT (GREATEST(CAST(pageNo AS SIGNED), 1) - 1) * rowsPerPage;
	SET @alteVanWhere = IF(IFNULL(whereStr, '') = '', '', CONCAT(' WHERE ', whereStr));
	SET @alteVanSql = CONCAT('SELECT COUNT(*) INTO ', totalVar, ' FROM ', tableName, @alteVanWhere);
	PREPARE countStmt FROM @alteVanSql;
	EXECUTE countStmt;
	DEALLOCATE PREPARE countStmt;
	SET @alteVanSql = CONCAT('SELECT ', tableFields, ' FROM ', tableName, @alteVanWhere,
		IF(IFNULL(orderStr, '') = '', '', CONCAT(' ORDER BY ', orderStr)),
		' LIMIT ', firstIndex, ',', rowsPerPage);
	PREPARE pageStmt FROM @alteVanSql;
	EXECUTE pageStmt;
	DEALLOCATE PREPARE pageStmt;
END //
DELIMITER ;
