-- Stand-in for the data of a Control-M/EM database (see schema.sql): three Control-M/Servers
-- (ctm-prod and ctm-dev UNIX, ctm-win WINDOWS), their folders and jobs, agents with run history
-- (dates relative to today), users, roles, reports, view points, parameters, ... Loaded by create.sh.
INSERT INTO CONFIG_HA VALUES ('localhost', 'PRIMARY', '9.0.21', '200', '18443', NULL, NULL);
INSERT INTO CTM_SERVERS VALUES ('ctm-prod', 'UNIX', 'Linux', '9.0.21.200', 'Available', 1),
    ('ctm-dev', 'UNIX', 'Linux', '9.0.21.100', 'Available', 0), ('ctm-win', 'WINDOWS', 'Windows', '9.0.21.100', 'Available', 0);
INSERT INTO MNG_SERVERS VALUES ('ctm-prod', 'Linux'), ('ctm-dev', 'Linux'), ('ctm-win', 'Windows');
INSERT INTO DEF_FOLDERS VALUES (1, 'ctm-prod', 'FIN_DAILY', 'SYSTEM', now() - interval '2 days'),
    (2, 'ctm-prod', 'BACKUP_NIGHTLY', 'SYSTEM', now() - interval '40 days'),
    (3, 'ctm-prod', 'LEGACY_HOSTS', 'MANUAL', now() - interval '90 days'),
    (4, 'ctm-prod', 'TRANSFERS', 'SYSTEM', now() - interval '5 days'),
    (5, 'ctm-dev', 'DEV_TESTS', 'DEVDAILY', now() - interval '1 day'),
    (6, 'ctm-win', 'WIN_JOBS', 'SYSTEM', now() - interval '10 days');
-- TABLE_ID 9 has no folder: orphan_job is detached.
INSERT INTO DEF_JOBS VALUES
    (1, 1, 'ctm-prod', 'FIN_DAILY', 'fin_extract', 'OS', 'lnx-prod-01', 'FIN', 'EXTRACT', NULL, '/opt/fin/extract.sh', NULL, NULL, 3, 0),
    (1, 2, 'ctm-prod', 'FIN_DAILY', 'fin_load', 'OS', 'aix-prod-01', 'FIN', 'LOAD', 'EST', '/opt/fin/load.sh', NULL, NULL, 3, 0),
    (1, 3, 'ctm-prod', 'FIN_DAILY', 'fin_notify', 'MSG', 'lnx-prod-01', 'FIN', 'NOTIFY', NULL, NULL, NULL, NULL, 0, 0),
    (1, 4, 'ctm-prod', 'FIN_DAILY', 'fin_rates_rest', 'WS-REST', 'lnx-prod-01', 'FIN', 'RATES', NULL, NULL, NULL, NULL, 0, 0),
    (1, 5, 'ctm-prod', 'FIN_DAILY', 'fin_rates_soap', 'WS', 'win-prod-01', 'FIN', 'RATES', NULL, NULL, NULL, NULL, 0, 0),
    (1, 6, 'ctm-prod', 'FIN_DAILY', 'fin_bo_report', 'SAP_BO', 'win-prod-01', 'FIN', 'REPORTS', NULL, NULL, NULL, NULL, 0, 0),
    (1, 7, 'ctm-prod', 'FIN_DAILY', 'fin_cleanup', 'OS', 'lnx-prod-01', 'FIN', 'CLEANUP', NULL, NULL, 'rm -f /tmp/fin_*', NULL, 0, 0),
    (2, 1, 'ctm-prod', 'BACKUP_NIGHTLY', 'nbu_full', 'BACKUP', 'lnx-prod-01', 'BACKUP', 'FULL', 'JST', NULL, NULL, 'NBU_CCP', 0, 0),
    (2, 2, 'ctm-prod', 'BACKUP_NIGHTLY', 'nbu_incr', 'BACKUP', 'lnx-prod-01', 'BACKUP', 'INCR', NULL, NULL, NULL, 'NBU_CCP', 0, 0),
    (3, 1, 'ctm-prod', 'LEGACY_HOSTS', 'hpux_job', 'OS', 'sol-prod-01', 'LEGACY', 'HPUX', NULL, '/usr/local/bin/report', NULL, NULL, 0, 0),
    (3, 2, 'ctm-prod', 'LEGACY_HOSTS', 'rhel6_job', 'OS', 'lnx-prod-old', 'LEGACY', 'RHEL6', NULL, '/usr/local/bin/sync', NULL, NULL, 0, 0),
    (3, 3, 'ctm-prod', 'LEGACY_HOSTS', 'down_watch', 'OS', 'lnx-prod-02', 'LEGACY', 'WATCH', NULL, '/usr/local/bin/watch', NULL, NULL, 99, 0),
    (3, 4, 'ctm-prod', 'LEGACY_HOSTS', 'remote_copy', 'OS', 'rh-prod-01', 'LEGACY', 'REMOTE', NULL, '/usr/local/bin/copy', NULL, NULL, 0, 0),
    (4, 1, 'ctm-prod', 'TRANSFERS', 'mft_pgp', 'FILE_TRANS', 'lnx-prod-01', 'MFT', 'PGP', NULL, NULL, NULL, 'MFT_CCP', 0, 0),
    (4, 2, 'ctm-prod', 'TRANSFERS', 'mft_watch', 'FILE_TRANS', 'lnx-prod-01', 'MFT', 'WATCH', NULL, NULL, NULL, 'MFT_CCP', 0, 0),
    (4, 3, 'ctm-prod', 'TRANSFERS', 'sap_copy', 'SAP', 'lnx-prod-01', 'SAP', 'COPY', NULL, NULL, NULL, 'SAP_CCP', 0, 0),
    (4, 4, 'ctm-prod', 'TRANSFERS', 'ai_terraform', 'AI_TERRAFORM', 'lnx-prod-01', 'CLOUD', 'IAC', NULL, NULL, NULL, NULL, 0, 0),
    (9, 1, 'ctm-prod', 'OLD_FOLDER', 'orphan_job', 'OS', 'lnx-prod-01', 'OLD', 'OLD', NULL, 'true', NULL, NULL, 0, 0),
    (5, 1, 'ctm-dev', 'DEV_TESTS', 'dev_build', 'OS', 'lnx-dev-01', 'DEV', 'BUILD', 'CET', '/opt/dev/build.sh', NULL, NULL, 0, 0),
    (5, 2, 'ctm-dev', 'DEV_TESTS', 'dev_poll', 'OS', 'lnx-dev-01', 'DEV', 'POLL', NULL, '/opt/dev/poll.sh', NULL, NULL, 99, 1),
    (5, 3, 'ctm-dev', 'DEV_TESTS', 'dev_msg', 'MSG', 'lnx-dev-01', 'DEV', 'NOTIFY', NULL, NULL, NULL, NULL, 0, 0),
    (6, 1, 'ctm-win', 'WIN_JOBS', 'win_backup', 'OS', 'win-srv-01', 'WIN', 'BACKUP', 'HNL', 'backup.cmd', NULL, NULL, 0, 0),
    (6, 2, 'ctm-win', 'WIN_JOBS', 'win_java', 'JAVA', 'win-srv-01', 'WIN', 'JAVA', NULL, NULL, NULL, NULL, 0, 0);
INSERT INTO JOB_VARS VALUES (1, 1, '%%LIBMEMSYM', '/home/ctm/libmem/fin.var'),
    (1, 3, '%%MSG-ACCOUNT', 'FINQ'), (1, 3, '%%MSG-ACTION_TYPE', 'SEND'), (1, 3, '%%MSG-REPLYMSGONLY', 'N'), (1, 3, '%%MSG-REPLYQUEUE', 'FIN.REPLY'),
    (4, 1, '%%FTP-PGP_TEMPLATE', 'fin-pgp'), (4, 2, '%%FTP-WATCH_TYPE', 'SIZE'), (4, 3, '%%SAPR3-JOB_MODE', 'COPY'),
    (5, 1, '%%LIBMEMSYM', '/home/ctm/libmem/dev.var'), (5, 3, '%%MSG-ACCOUNT', 'DEVQ'), (5, 3, '%%MSG-ACTION_TYPE', 'RECEIVE');
INSERT INTO JOB_ACTIONS VALUES (1, 1, 'DOSHOUT', 'ECS', 'Extract ended'), (1, 2, 'SHOUT', 'U-OPS', NULL),
    (2, 1, 'REMEDY', 'REMEDY', NULL), (1, 2, 'FORCEJOB', 'BACKUP_NIGHTLY', 'nbu_full'), (1, 1, 'CAPTURE', '%%ROWS', 'rows=*');
INSERT INTO JOB_RESOURCES VALUES (1, 1, 'QUANT', 'FIN_DB'), (1, 1, 'CONTROL', 'FIN_DB'), (1, 2, 'QUANT', 'FIN_DB');
-- Yesterday lnx-prod-01 (with its alias host linux1-b) peaks at 4 runs at 10:25, aix-prod-01 at 2.
INSERT INTO RUN_INFO VALUES
    ('ctm-prod', 'lnx-prod-01', 'OS', CURRENT_DATE - 1 + TIME '10:00', CURRENT_DATE - 1 + TIME '10:30'),
    ('ctm-prod', 'lnx-prod-01', 'OS', CURRENT_DATE - 1 + TIME '10:10', CURRENT_DATE - 1 + TIME '10:40'),
    ('ctm-prod', 'lnx-prod-01', 'BACKUP', CURRENT_DATE - 1 + TIME '10:20', CURRENT_DATE - 1 + TIME '10:50'),
    ('ctm-prod', 'linux1-b', 'OS', CURRENT_DATE - 1 + TIME '10:25', CURRENT_DATE - 1 + TIME '10:35'),
    ('ctm-prod', 'lnx-prod-01', 'FILE_TRANS', CURRENT_DATE - 1 + TIME '13:00', CURRENT_DATE - 1 + TIME '13:05'),
    ('ctm-prod', 'lnx-prod-01', 'FILE_TRANS', CURRENT_DATE - 1 + TIME '13:10', CURRENT_DATE - 1 + TIME '13:15'),
    ('ctm-prod', 'lnx-prod-01', 'OS', CURRENT_DATE - 3 + TIME '09:00', CURRENT_DATE - 3 + TIME '09:10'),
    ('ctm-prod', 'aix-prod-01', 'OS', CURRENT_DATE - 1 + TIME '11:00', CURRENT_DATE - 1 + TIME '11:20'),
    ('ctm-prod', 'aix-prod-01', 'OS', CURRENT_DATE - 1 + TIME '11:10', CURRENT_DATE - 1 + TIME '11:30'),
    ('ctm-prod', 'win-prod-01', 'WS', CURRENT_DATE - 1 + TIME '12:00', CURRENT_DATE - 1 + TIME '12:10'),
    ('ctm-dev', 'lnx-dev-01', 'OS', CURRENT_DATE - 1 + TIME '08:00', CURRENT_DATE - 1 + TIME '09:00'),
    ('ctm-dev', 'lnx-dev-01', 'OS', CURRENT_DATE - 1 + TIME '08:30', CURRENT_DATE - 1 + TIME '09:30');
INSERT INTO DAILY_STATS VALUES ('ctm-prod', CURRENT_DATE - 3, 120, 110), ('ctm-prod', CURRENT_DATE - 2, 130, 125),
    ('ctm-prod', CURRENT_DATE - 1, 140, 138), ('ctm-dev', CURRENT_DATE - 2, 20, 18), ('ctm-dev', CURRENT_DATE - 1, 22, 22),
    ('ctm-win', CURRENT_DATE - 1, 5, 5);
INSERT INTO AGENT_ALIASES VALUES ('ctm-prod', 'lnx-prod-01', 'linux1-a'), ('ctm-prod', 'lnx-prod-01', 'linux1-b'),
    ('ctm-prod', 'aix-prod-01', 'aix1-a');
INSERT INTO EM_USERS VALUES ('emuser', 0), ('alice', 1), ('bob', 0);
INSERT INTO EM_ROLES VALUES ('EMAdmins'), ('Operators'), ('Viewers');
INSERT INTO EM_REPORTS VALUES ('Daily Jobs', 'alice', 'JOBS', 0), ('Late Jobs', 'bob', 'ALERTS', 0), ('Shared Audit', 'emuser', 'AUDIT', 1);
INSERT INTO EM_VIEWPOINTS VALUES ('All Active Jobs', 'emuser', 1), ('Finance', 'alice', 1), ('My Jobs', 'bob', 0);
INSERT INTO EM_PARAMS VALUES ('SEND_SNMP', '2'), ('SNMP_HOST', 'snmp-host.local'), ('ALARM_SCRIPT', '/home/em/alarm_to_ticket.sh'),
    ('WCM_ENABLED', '1'), ('GUI_TIMEOUT', '30');
INSERT INTO CTM_PARAMS VALUES ('ctm-prod', 'MAXJOBS', '5000'), ('ctm-prod', 'KEEP_DAYS', '3'), ('ctm-dev', 'MAXJOBS', '1000');
INSERT INTO EM_RULES VALUES ('PROMOTION', 'DEV to PROD'), ('SS_RULE', 'Finance only'), ('SS_SERVICE', 'Finance Daily');
INSERT INTO USAGE_LOG VALUES ('emdef', 'alice', now() - interval '3 days'), ('emdef', 'alice', now() - interval '1 day'),
    ('emdef', 'bob', now() - interval '8 days'), ('AAPI', 'emuser', now() - interval '2 hours');
INSERT INTO EM_COMPONENTS VALUES ('MFTE', 'Up'), ('WORKLOAD_ARCHIVING', 'Down');
INSERT INTO GLOBAL_EVENTS VALUES ('FIN_DONE', 'ctm-prod', 'ctm-dev'), ('DEV_READY', 'ctm-dev', 'ctm-prod');
INSERT INTO EM_WORKSPACES VALUES ('WS_FIN_CHANGES', 'alice', 0, now() - interval '1 day'), ('WS_DEV', 'bob', 0, now() - interval '6 days'),
    ('WS_DONE', 'emuser', 1, now() - interval '9 days');
