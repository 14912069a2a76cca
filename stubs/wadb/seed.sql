-- Seed of the Workload Archiving database stand-in.
INSERT INTO ARCHIVED_JOB_RUNS VALUES
    (1, 'ctm-prod', 'Payroll', 'pay-calc', '00A01', 1, '2026-12-01 02:00:00', '2026-12-01 02:05:10', 'Ended OK'),
    (2, 'ctm-prod', 'Payroll', 'pay-calc', '00A01', 2, '2026-12-02 02:00:00', '2026-12-02 02:07:42', 'Ended OK'),
    (3, 'ctm-prod', 'Backups', 'nbu-full', '00A02', 1, '2026-12-02 23:00:00', '2026-12-03 01:12:00', 'Ended Not OK'),
    (4, 'ctm-dev', 'Reports', 'daily-report', '00B01', 1, '2026-12-03 06:00:00', '2026-12-03 06:00:31', 'Ended OK');

INSERT INTO ARCHIVED_JOB_OUTPUTS VALUES
    (1, 'payroll computed for 120 employees'),
    (2, 'payroll computed for 121 employees'),
    (3, 'backup policy FULL failed: media unavailable'),
    (4, 'report written to /reports/daily.pdf');
