-- Stand-in layout data for the WebLogic stand-in's H2 database: payee 0100, fitting the samples in
-- PaymentPurchaseLib.main (input fields; response tokens Q1 of 144 characters and Q7 of 130)
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 1, 'acct_type', 1, '0', 'right', 'N', '0');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 2, 'payee_cd', 4, '0', 'right', 'N', '0');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 3, 'channel', 4, ' ', 'left', 'AN', 'ATM');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 4, 'cust_no', 16, '0', 'right', 'N', '0');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 5, 'wsid', 6, ' ', 'left', 'AN', ' ');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 6, 'acct_no', 10, '0', 'right', 'N', '0');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 7, 'pan', 19, ' ', 'left', 'AN', ' ');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 8, 'period', 2, '0', 'right', 'N', '0');
INSERT INTO TANDEM_BIT126_INPUT VALUES ('0100', 9, 'filler', 10, ' ', 'left', 'AN', ' ');

INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 1, 'payee_cd', 4, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 2, 'cust_no', 16, 2, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 3, 'filler1', 3, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 4, 'cust_name', 20, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 5, 'due_date', 10, 3, 'dd/MM/yyyy');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 6, 'bill_amount', 12, 4, '#,##0.00');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 7, 'admin_fee', 12, 4, '#,##0.00');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 8, 'filler2', 45, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 9, 'flags', 2, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q1', 10, 'filler3', 20, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 1, 'biller_cd', 4, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 2, 'branch_cd', 4, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 3, 'reference_no', 10, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 4, 'account_no', 15, 2, '#,##0');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 5, 'total_amount', 13, 4, '#,##0.00');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 6, 'penalty', 11, 4, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 7, 'paid_date', 8, 3, 'ddMMyyyy');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 8, 'other_fee', 13, 4, '#,##0.00');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 9, 'payer_name', 30, 1, '');
INSERT INTO TANDEM_BIT126_OUTPUT VALUES ('0100', 'Q7', 10, 'filler4', 22, 1, '');
