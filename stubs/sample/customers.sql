-- Sample customer database of the example (H2). Creates and fills the two tables of the Customers universe:
--   java -cp h2-2.3.232.jar org.h2.tools.RunScript -url "jdbc:h2:./target/sample/customers;AUTO_SERVER=TRUE" -user sa -script stubs/sample/customers.sql
-- Rerunning it resets these two tables only (the sets tables are dropped by the example's dropTables command).
DROP TABLE IF EXISTS ORDERS;
DROP TABLE IF EXISTS CUSTOMERS;

CREATE TABLE CUSTOMERS (
	ID INTEGER PRIMARY KEY,
	NAME VARCHAR(60) NOT NULL,
	COUNTRY VARCHAR(40),
	BIRTH_DATE DATE,
	NEWSLETTER CHAR(1) NOT NULL,
	SCORE INTEGER
);

CREATE TABLE ORDERS (
	ID INTEGER PRIMARY KEY,
	CUSTOMER_ID INTEGER NOT NULL REFERENCES CUSTOMERS (ID),
	AMOUNT DECIMAL(10, 2) NOT NULL,
	ORDER_DATE DATE NOT NULL
);

INSERT INTO CUSTOMERS (ID, NAME, COUNTRY, BIRTH_DATE, NEWSLETTER, SCORE) VALUES
	(1, 'Alice Martin', 'France', DATE '1985-03-12', 'Y', 72),
	(2, 'Bruno Lefevre', 'France', DATE '1962-07-01', 'N', 35),
	(3, 'Claire Dubois', 'France', DATE '1990-11-23', 'Y', 88),
	(4, 'David Moreau', 'France', DATE '1975-05-30', 'N', 51),
	(5, 'Emma Laurent', 'France', DATE '1999-01-15', 'Y', 20),
	(6, 'Felix Schmidt', 'Germany', DATE '1968-09-09', 'Y', 64),
	(7, 'Greta Weber', 'Germany', DATE '1981-02-14', 'N', 45),
	(8, 'Hans Mueller', 'Germany', DATE '1955-12-03', 'Y', 90),
	(9, 'Ines Becker', 'Germany', DATE '1993-06-21', 'N', 12),
	(10, 'James Smith', 'UK', DATE '1979-04-04', 'Y', 77),
	(11, 'Kate Brown', 'UK', DATE '1966-08-18', 'N', 58),
	(12, 'Liam Jones', 'UK', DATE '1988-10-10', 'Y', 30),
	(13, 'Mia Taylor', 'UK', DATE '2000-02-29', 'N', 83),
	(14, 'Nuria Garcia', 'Spain', DATE '1972-03-03', 'Y', 66),
	(15, 'Oscar Lopez', 'Spain', DATE '1958-11-11', 'N', 95),
	(16, 'Pilar Sanchez', 'Spain', DATE '1995-07-07', 'Y', 40),
	(17, 'Quinto Rossi', 'Italy', DATE '1983-01-01', 'N', 70),
	(18, 'Rita Bianchi', 'Italy', DATE '1964-05-05', 'Y', 55),
	(19, 'Sam Perrin', NULL, DATE '1991-09-19', 'Y', 60),
	(20, 'Tess Novak', NULL, DATE '1969-12-31', 'N', 25);

INSERT INTO ORDERS (ID, CUSTOMER_ID, AMOUNT, ORDER_DATE) VALUES
	(1, 1, 120.00, DATE '2026-01-05'),
	(2, 3, 450.50, DATE '2026-01-12'),
	(3, 8, 980.00, DATE '2026-01-20'),
	(4, 10, 75.25, DATE '2026-01-31'),
	(5, 1, 310.00, DATE '2026-02-02'),
	(6, 6, 640.00, DATE '2026-02-14'),
	(7, 14, 89.90, DATE '2026-02-27'),
	(8, 8, 220.00, DATE '2026-03-03'),
	(9, 11, 1250.00, DATE '2026-03-15'),
	(10, 15, 530.00, DATE '2026-03-28'),
	(11, 3, 610.00, DATE '2026-04-04'),
	(12, 17, 95.00, DATE '2026-04-18'),
	(13, 19, 150.00, DATE '2026-04-30'),
	(14, 2, 40.00, DATE '2026-05-06'),
	(15, 15, 720.00, DATE '2026-05-19'),
	(16, 6, 410.00, DATE '2026-05-25'),
	(17, 12, 60.00, DATE '2026-06-01'),
	(18, 18, 300.00, DATE '2026-06-13'),
	(19, 4, 180.00, DATE '2026-06-29'),
	(20, 8, 150.00, DATE '2026-07-07'),
	(21, 13, 205.00, DATE '2026-07-21'),
	(22, 16, 99.00, DATE '2026-08-02'),
	(23, 1, 640.00, DATE '2026-08-16'),
	(24, 9, 35.00, DATE '2026-08-30'),
	(25, 7, 260.00, DATE '2026-09-09'),
	(26, 14, 480.00, DATE '2026-09-22'),
	(27, 20, 55.00, DATE '2026-10-01'),
	(28, 3, 130.00, DATE '2026-10-11'),
	(29, 10, 990.00, DATE '2026-10-24'),
	(30, 5, 70.00, DATE '2026-11-03'),
	(31, 15, 85.00, DATE '2026-11-14'),
	(32, 6, 120.00, DATE '2026-11-28'),
	(33, 18, 760.00, DATE '2026-12-01'),
	(34, 1, 45.00, DATE '2026-12-05'),
	(35, 11, 310.00, DATE '2026-12-09'),
	(36, 17, 140.00, DATE '2026-12-12'),
	(37, 8, 95.00, DATE '2025-11-20'),
	(38, 13, 1100.00, DATE '2025-12-15'),
	(39, 2, 25.00, DATE '2025-12-28'),
	(40, 19, 870.00, DATE '2026-03-09');
