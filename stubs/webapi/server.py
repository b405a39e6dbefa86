#!/usr/bin/env python3
"""Stand-in for the SCC company Web API and its web portal, which can't be had here.

It replaces BuildConfig.BASE_URL (/SCC.WebAPI/: Account/* and PointOfService/*, the login, the login-time
download chain, the background uploads, mails, add-on jobs, the card processor's transport-key call) and
BuildConfig.LINK_URL (/SCC.UAT/mobile/...: the portal pages the app shows in WebViews).
Python 3 standard library only; state lives in memory, uploaded files in a temp folder.

    python3 server.py [PORT (0 = a free port)] [DATA.json (default: data.json beside this file)]

Replies: {"Status", "Message", "Data", "IsTokenExpired", "HasNextPage", "NextPageNumber"}; rows use the
app's SQLite column names, 0/1 for flag columns; several tables in one reply: Data = {"<Table>": [rows]}.
"""
import datetime, email.policy, hashlib, html, http.cookies, json, mimetypes, os, re, secrets, shutil, signal
import struct, sys, tempfile, threading, time, zlib
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

API, PORTAL, PAGE_SIZE, TOKEN_TTL = '/scc.webapi/', '/scc.uat/', 50, 24 * 3600
TODAY = datetime.date.today().isoformat()
D, COLS, BOOLS, TOKENS, SESSIONS, ALIAS, SNAP, SEQ = {}, {}, {}, {}, {}, {}, {}, {}
LOCK, UPLOADS = threading.Lock(), tempfile.mkdtemp(prefix='scc-webapi-')
GONE = set()  # (table, id) of rows deleted here: a later upload of one is answered as deleted
BASE = ''

def now(fmt='%Y-%m-%dT%H:%M:%S'): return datetime.datetime.now().strftime(fmt)
def md5(s): return hashlib.md5(s.encode('utf-8')).hexdigest()
def num(v):
    try: return float(v)
    except (TypeError, ValueError): return 0.0
def rows(t): return D['Tables'][t]
def find(t, col, val): return next((r for r in rows(t) if str(r.get(col)) == str(val)), None)
def out(t, rs): return [{c: r[c] for c in COLS[t]} for r in rs]
def idset(v): return {x.strip() for x in str(v or '').split(',') if x.strip()}
def remove(t, col, val): D['Tables'][t] = [r for r in rows(t) if str(r.get(col)) != str(val)]

def norm(t, values, row=None):
    row = dict(row) if row is not None else {c: 0 if c in BOOLS[t] else '' for c in COLS[t]}
    for k, v in values.items():
        row[k] = (1 if str(v).lower() in ('1', 'true') else 0) if k in BOOLS[t] else '' if v is None else v
    return row

def fresh(t, col):
    tabs = [t] + [x for x in COLS if COLS[x][0] == col]
    n = max([SEQ.get(col, 0)] + [int(r[col]) for x in tabs for r in rows(x) if str(r.get(col, '')).isdigit()])
    SEQ[col] = n + 1
    return str(n + 1)

def reply(data=None, ok=True, msg='', **extra):
    return dict(Status=ok, Message=msg, Data=data, IsTokenExpired=False, HasNextPage=False, NextPageNumber='', **extra)

def fail(msg): return reply(None, False, msg)

def png(color, size=64):
    chunk = lambda tag, data: struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    raw = (b'\0' + bytes.fromhex(color[1:7]) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def load(path):
    def day(m): return (datetime.date.today() + datetime.timedelta(days=int(m.group(1) or 0))).isoformat()
    text = re.sub(r'\{today([+-]\d+)?\}', day, open(path, encoding='utf-8').read()).replace('{base}', BASE)
    D.update(json.loads(text))
    for t, spec in D['Schema'].items():
        COLS[t] = [c.rstrip('?') for c in spec.split()]
        BOOLS[t] = {c[:-1] for c in spec.split() if c.endswith('?')}
        D['Tables'][t] = [norm(t, r) for r in D['Tables'].get(t, [])]
    for name, content in D.get('Files', {}).items():
        with open(os.path.join(UPLOADS, name), 'wb') as f:
            f.write(png(content) if content.startswith('#') else content.encode('utf-8'))

def save_file(filename, data):
    SEQ['file'] = SEQ.get('file', 0) + 1
    name = '%d-%s' % (SEQ['file'], re.sub(r'[^\w.-]', '_', os.path.basename(filename or 'file')))
    with open(os.path.join(UPLOADS, name), 'wb') as f:
        f.write(data)
    return BASE + 'Uploads/' + name

class Q:
    """One request: its parameters, uploaded files and the user its token belongs to."""
    def __init__(self, p, files, uid):
        self.p, self.files, self.uid = p, files, uid
        self.co, self.ids = str(p.get('CompanyId', '')), idset(p.get('Ids'))
    def set(self, name): return idset(self.p.get(name))
    @property
    def user(self): return find('Users', 'UserId', self.uid)

def appts(uid, co, day=TODAY, cmp=str.__eq__):
    rs = [r for r in rows('JobAppointments') if r['TechnicianId'] == uid and r['CompanyId'] == co
          and cmp(r['AppointmentDate'][:10], day)]
    return sorted(rs, key=lambda r: (r['AppointmentDate'], num(r['DisplayOrder'])))

def company_users(co): return {r['UserId'] for r in rows('UserCompanies') if r['CompanyId'] == co and r['IsActive']}

# ---- download (export-*): endpoint -> [(table, filter)]; a column name filters on it by the sent "Ids"
def routes_of(q, r):
    return (r['TechnicianId'] == q.uid and r.get('CompanyId') == q.co
            and r['FromDate'][:10] <= TODAY <= (r['ToDate'] or r['FromDate'])[:10])

EXPORTS = {
    'export-technician-schedule-appointment-data': [
        ('JobAppointments', lambda q, r: r in appts(q.uid, q.co)), ('TechnicianJobRoutes', routes_of)],
    'export-technician-schedule-job-data': [('Jobs', 'JobId')],
    'export-technician-schedule-customer-data': [('Customers', 'CustomerId')],
    'export-technician-schedule-job-part-data': [('JobPart', 'JobId')],
    'export-technician-schedule-part-order-queue-data': [('PartOrdersQueue', 'JobId')],
    'export-technician-schedule-callpad-data': [('CallPads', 'CustomerId')],
    'export-technician-schedule-timeframe-data': [('Timeframes', 'TimeframeId')],
    'export-technician-schedule-timeframerequest-data': [('TimeframeRequests', 'TimeframeRequestId')],
    'export-category-data': [('Categories', 'CategoryId')],
    'export-zone-data': [('Zones', 'ZoneId')],
    'export-office-data': [('Offices', 'OfficeId')],
    'export-department-data': [('Departments', 'DepartmentId')],
    'export-user-data': [('Users', lambda q, r: r['UserId'] in q.users), ('UserDetails', lambda q, r: r['UserId'] in q.users)],
    'export-rolodex-data': [('Rolodex', 'RolodexId')],
    'export-customer-billing-address-data': [('CustomerBillingAddresses', 'JobId')],
    'export-part-location-data': [('PartLocations', lambda q, r: r['PartLocationId'] in q.ids or r['LocationId'] in q.van)],
    'export-location-data': [('Locations', lambda q, r: r['LocationId'] in q.ids or r['TechnicianId'] == q.uid)],
    'export-part-data': [('Parts', 'PartId')],
    'export-usertype-data': [('UserTypes', 'UserTypeId')],
    'export-appliance-type-data': [('ApplianceTypes', None)],
    'export-business-source-data': [('BusinessSources', 'BusinessSourceId')],
    'export-callpad-equipment-data': [('CallPadEquipments', lambda q, r: r['CallPadId'] in q.ids or r['JobId'] in q.ids)],
    'export-customer-equipment-data': [('CustomerEquipments', lambda q, r: r['CustomerEquipmentId'] in q.set('CustomerEquipmentIds')
                                        or r['CustomerId'] in q.set('CustomerIds'))],
    'export-brand-data': [('Brands', None)],
    'export-job-invoice-data': [('JobInvoices', 'JobId')],
    'export-invoice-equipment-data': [('InvoiceEquipments', 'InvoiceId')],
    'export-job-service-performed-data': [('JobServicePerformed', 'InvoiceId')],
    'export-invoice-part-data': [('InvoiceParts', 'InvoiceId')],
    'export-received-payment-data': [('ReceivedPayments', lambda q, r: r['CustomerId'] in q.set('CustomerIds')
                                      or r['JobId'] in q.set('JobIds'))],
    'export-payment-linkup-data': [('PaymentLinkUp', 'InvoiceId')],
    'export-account-receive-data': [('AccountReceive', 'InvoiceId')],
    'export-sales-ledger-data': [('SalesLedger', 'InvoiceId')],
    'export-callpad-history-log-data': [('CallPadHistoryLogs', lambda q, r: r['CallPadId'] in q.callpads)],
    'export-document-data': [('Document', 'JobId')],
}
PAGED = {'export-appliance-type-data', 'export-job-invoice-data', 'export-invoice-equipment-data',
         'export-job-service-performed-data', 'export-invoice-part-data', 'export-received-payment-data',
         'export-account-receive-data', 'export-sales-ledger-data'}

def export(q, name):
    q.van = {r['LocationId'] for r in rows('Locations') if r['TechnicianId'] == q.uid}
    q.callpads = {r['CallPadId'] for r in rows('Jobs') if r['JobId'] in q.ids}
    q.users = q.ids | {q.uid} | company_users(q.co)
    data = {}
    for t, f in EXPORTS[name]:
        test = f if callable(f) else (lambda q, r: True) if f is None else (lambda q, r, c=f: str(r[c]) in q.ids)
        data[t] = out(t, [r for r in rows(t) if test(q, r)])
    if name == 'export-user-data':
        for u in data['Users']:
            u['Password'] = u['Password'] if u['UserId'] == q.uid else ''
    if name == 'export-technician-schedule-appointment-data':
        SNAP[(q.uid, q.co)] = sorted(r['JobAppointmentId'] for r in data['JobAppointments'])
    if len(data) > 1:
        return reply(data, msg='Data exported')
    data = data.popitem()[1]
    if name not in PAGED:
        return reply(data, msg='Data exported')
    page = max(int(num(q.p.get('PageNo')) or 1), 1)
    more = len(data) > page * PAGE_SIZE
    res = reply(data[(page - 1) * PAGE_SIZE:page * PAGE_SIZE], msg='Data exported')
    res.update(HasNextPage=more, NextPageNumber=str(page + 1) if more else '')
    return res

# ---- upload (import-*): endpoint -> (table, reply entity, id column, column that takes the uploaded file's URL)
IMPORTS = {
    'import-job-appointment-data': ('JobAppointments', 'JobAppointment', 'JobAppointmentId', None),
    'import-customer-equipment-data': ('CustomerEquipments', 'CustomerEquipment', 'CustomerEquipmentId', 'AttachmentUrl'),
    'import-callpad-equipment-data': ('CallPadEquipments', 'CallPadEquipment', 'CallPadEquipmentId', None),
    'import-part-orders-queue-data': ('PartOrdersQueue', 'PartOrdersQueue', 'PartOrderQueueId', None),
    'import-job-part-data': ('JobPart', 'JobPart', 'JobPartId', None),
    'import-received-payment-data': ('ReceivedPayments', 'ReceivedPayment', 'ReceivedPaymentId', None),
    'import-document-data': ('Document', 'CallPadHistoryLog', 'CallPadHistoryLogId', 'Document'),
    'import-sticky-notes': ('CallPadHistoryLogs', 'CallPadHistoryLog', 'CallPadHistoryLogId', None),
    'import-job-invoice-data': ('JobInvoices', 'JobInvoice', 'InvoiceId', 'Signature'),
    'import-invoice-part-data': ('InvoiceParts', 'InvoicePart', 'invoicePartId', None),
    'import-job-service-performed-data': ('JobServicePerformed', 'JobServicePerformed', 'ServicePerformedId', None),
    'import-invoice-equipment-data': ('InvoiceEquipments', 'InvoiceEquipment', 'InvoiceEquipmentId', 'AttachmentUrl'),
}

def h_appointment(q, row, old, deleted):
    job = find('Jobs', 'JobId', row['JobId'])
    if job and q.p.get('JobsStatus', '') != '':
        job['Status'] = str(q.p['JobsStatus'])
    if job and q.p.get('NextJobCount', '') != '':
        job['NextJobCount'] = str(q.p['NextJobCount'])

def h_job_part(q, row, old, deleted):
    def take(plid, qty):
        pl = find('PartLocations', 'PartLocationId', plid)
        if pl:
            pl['QuantityInstock'] = '%g' % (num(pl['QuantityInstock']) - qty)
    if old:
        take(old['PartLocationId'], -num(old['Qty']))
    if not deleted:
        take(row['PartLocationId'], num(row['Qty']))

def h_part_order(q, row, old, deleted):
    if not deleted and not row['Avability']:
        pl = find('PartLocations', 'PartLocationId', row['PartLocationId'])
        enough = pl and num(pl['QuantityInstock']) >= (num(row['OrderQuantity']) or 1)
        row['Avability'] = 'In Stock' if enough else 'Special Order'

def h_history(q, row, old, deleted):
    if not deleted:
        row['CreatedByName'] = row['CreatedByName'] or (q.user or {}).get('Name', '')
        row['DateTime'] = row['DateTime'] or now('%Y-%m-%dT%H:%M:%S.000Z')

def h_document(q, row, old, deleted):
    log = find('CallPadHistoryLogs', 'CallPadHistoryLogId', row['CallPadHistoryLogId'])
    if deleted:
        return remove('CallPadHistoryLogs', 'CallPadHistoryLogId', row['CallPadHistoryLogId'])
    if not log:
        log = norm('CallPadHistoryLogs', {'CallPadHistoryLogId': row['CallPadHistoryLogId'], 'Type': 'Document'})
        rows('CallPadHistoryLogs').append(log)
    log.update(JobId=row['JobId'], CallPadId=row['CallPadId'], Note=row['Note'], DocumentUrl=row['Document'],
               Document=os.path.basename(row['Document']), CreatedBy=row['CreatedBy'], CreatedDate=row['CreatedDate'])
    h_history(q, log, None, False)

def h_invoice(q, row, old, deleted):
    if deleted:
        for t in ('InvoiceEquipments', 'InvoiceParts', 'JobServicePerformed', 'PaymentLinkUp'):
            remove(t, 'InvoiceId', row['InvoiceId'])

HOOKS = {'JobAppointments': h_appointment, 'JobPart': h_job_part, 'PartOrdersQueue': h_part_order,
         'CallPadHistoryLogs': h_history, 'Document': h_document, 'JobInvoices': h_invoice}

def do_import(q, name):
    t, entity, idc, fcol = IMPORTS[name]
    local = str(q.p.get(idc, '')).strip()
    sid = ALIAS.get(idc, {}).get(local, local)
    row = find(t, idc, sid) if sid else None
    vals = {k: ALIAS.get(k, {}).get(str(v), v) for k, v in q.p.items() if k in COLS[t] and k != idc}
    att = ''
    if fcol and q.files:
        vals[fcol] = att = save_file(q.files[0][1], q.files[0][2])
    elif fcol and not str(vals.get(fcol, '')).startswith('http'):
        vals.pop(fcol, None)
    deleted = str(q.p.get('IsDeleted', '')).lower() in ('1', 'true') or (row is None and (t, sid) in GONE)
    inserted, pk = False, '0' if sid == local else sid
    if deleted:
        if row:
            remove(t, idc, sid)
            GONE.add((t, sid))
            HOOKS.get(t, lambda *a: None)(q, row, row, True)
    elif row is None:
        if t == 'JobAppointments':
            return fail('Appointment not found')
        row = norm(t, vals)
        row[idc] = pk = fresh(t, idc)
        row.update({k: v for k, v in (('CreatedBy', q.uid), ('CreatedDate', now())) if k in row and not row[k]})
        rows(t).append(row)
        ALIAS.setdefault(idc, {})[local] = pk
        for x in COLS:
            for r in rows(x) if idc in COLS[x] and x != t else ():
                if str(r[idc]) == local:
                    r[idc] = pk
        inserted = True
        HOOKS.get(t, lambda *a: None)(q, row, None, False)
    else:
        old = dict(row)
        row.update(norm(t, vals, row))
        row.update({k: v for k, v in (('ModifiedBy', q.uid), ('ModifiedDate', now())) if k in row})
        HOOKS.get(t, lambda *a: None)(q, row, old, False)
    if row and 'IsNew' in row:
        row['IsNew'] = 0
    ent = out(t, [row])[0] if row else {}
    ent.update({idc[0].upper() + idc[1:]: local, 'IsDeleted': deleted, 'IsInserted': inserted})
    if t == 'PartOrdersQueue':
        ent['Availability'] = ent.get('Avability', '')
    return reply({entity: ent}, msg='Deleted' if deleted else 'Saved', PrimaryKeyId={'Value': pk}, AttachmentUrl=att)

def confirm_appointments(q):
    items = q.p.get('Appointments') or []
    items = json.loads(items) if isinstance(items, str) else items
    done = []
    for it in items:
        r = find('JobAppointments', 'JobAppointmentId', it.get('JobAppointmentId'))
        if r:
            r.update(norm('JobAppointments', {k: v for k, v in it.items() if k in COLS['JobAppointments']}, r))
            done.append({'JobAppointmentId': r['JobAppointmentId']})
    return reply({'JobAppointments': done}, msg='%d appointment(s) updated' % len(done))

# ---- account
def login(q):
    u = next((r for r in rows('Users') if r['Email'].lower() == str(q.p.get('Email', '')).strip().lower()), None)
    if not u:
        return fail('No account found for this e-mail address')
    if md5(str(q.p.get('Password', ''))) != u['Password'].lower():
        return fail('Invalid e-mail or password')
    if not u['IsActive']:
        return fail('This account is not active')
    token = secrets.token_hex(16)
    TOKENS[token] = (u['UserId'], time.time())
    u['LastLoginDate'] = now()
    links = [r for r in rows('UserCompanies') if r['UserId'] == u['UserId'] and r['IsActive']]
    user = dict(out('Users', [u])[0], user_token=token)
    cos = [r for r in rows('Companies') if r['CompanyId'] in {l['CompanyId'] for l in links}]
    msg = 'Please change your temporary password' if u['IsTempPasswordGenerated'] else 'Login successful'
    return reply({'Users': [user], 'Companies': out('Companies', cos), 'UserCompanies': out('UserCompanies', links),
                  'Token': token, 'MailCount': unread(u['UserId'])}, msg=msg)

def company_list(q):
    u = next((r for r in rows('Users') if str(q.p.get('MobileNo', '')) in (r['Mobile'], r['Email'])), None)
    if not u or md5(str(q.p.get('Password', ''))) != u['Password'].lower():
        return fail('Invalid mobile number or password')
    links = [r for r in rows('UserCompanies') if r['UserId'] == u['UserId'] and r['IsActive']]
    cos = [r for r in rows('Companies') if r['CompanyId'] in {l['CompanyId'] for l in links}]
    return reply({'Companies': out('Companies', cos), 'UserCompanies': out('UserCompanies', links)}, msg='Companies')

def forgot_password(q):
    addr = str(q.p.get('Email', '')).strip()
    u = next((r for r in rows('Users') if r['Email'].lower() == addr.lower()), None)
    if not u:
        return fail('No account found for this e-mail address')
    temp = secrets.token_urlsafe(6)
    u.update(Password=md5(temp), IsTempPasswordGenerated=1)
    D['Outbox'].append({'To': u['Email'], 'Subject': 'Your temporary password', 'Date': now(), 'UserId': u['UserId'],
                        'Body': 'Your temporary password is %s. Please change it after you log in.' % temp})
    return reply(None, msg='A temporary password has been sent to ' + u['Email'])

def change_password(q):
    u, new = q.user, str(q.p.get('NewPassword', ''))
    if u['Email'].lower() != str(q.p.get('Email', '')).strip().lower():
        return fail('The e-mail address does not match the logged-in user')
    if len(new) < 6:
        return fail('The new password must have at least 6 characters')
    u.update(Password=md5(new), IsTempPasswordGenerated=0, LastPasswordChangedDate=now())
    return reply(None, msg='Password changed successfully')

def change_company(q):
    uid = str(q.p.get('UserId', ''))
    u = next((r for r in rows('Users') if uid in (r['MasterUserId'], r['UserId'])), None)
    if not u or u['UserId'] != q.uid:
        return fail('Unknown user')
    links = [r for r in rows('UserCompanies') if r['UserId'] == u['UserId']]
    if q.co not in {l['CompanyId'] for l in links if l['IsActive']}:
        return fail('You have no access to this company')
    for l in links:
        l['IsDefaultCompany'] = 1 if l['CompanyId'] == q.co else 0
    return reply({'Companies': out('Companies', [find('Companies', 'CompanyId', q.co)]),
                  'UserCompanies': out('UserCompanies', links)}, msg='Company changed')

# ---- other calls
def unread(uid): return sum(1 for m in D['Mail'] if m['UserId'] == uid and not m['IsRead'])

def appointment_ids(q):
    current = sorted(r['JobAppointmentId'] for r in appts(q.uid, q.co))
    return reply({'MailCount': unread(q.uid), 'IsJobRecordChanged': SNAP.get((q.uid, q.co)) != current}, msg='')

def common_parts(q):
    stock = lambda pid: '%g' % sum(num(r['QuantityInstock']) for r in rows('PartLocations') if r['PartId'] == pid)
    same, similar = [], []
    for ce in (find('CustomerEquipments', 'CustomerEquipmentId', i) for i in sorted(q.ids)):
        model = (ce or {}).get('Model', '')
        for link in D['PartModels'] if model else ():
            p = find('Parts', 'PartId', link['PartId'])
            item = dict({k: p[k] for k in ('PartNumber', 'Description', 'Make', 'Cost', 'Retail')},
                        QuantityInstock=stock(p['PartId']), ModelNo=link['ModelNo'])
            target = same if link['ModelNo'] == model else similar if model in link['ModelNo'] else None
            if target is not None and item not in target:
                target.append(item)
    return reply({'SameModel': same, 'SimilarModels': similar}, msg='%d part(s) found' % (len(same) + len(similar)))

def job_lines(job, with_history=False, with_parts=False):
    c = find('Customers', 'CustomerId', job['CustomerId']) or {}
    lines = ['%s  %s %s, %s, %s - %s' % (job['JobRefNo'], c.get('FirstName', ''), c.get('LastName', ''),
                                          c.get('Address', ''), c.get('CityState', ''), job['Complain'])]
    if with_history:
        lines += ['    %s %s' % (h['DateTime'][:10], h['Note']) for h in rows('CallPadHistoryLogs') if h['CallPadId'] == job['CallPadId']]
    if with_parts:
        lines += ['    part %s x%s (used)' % (r['PartNumber'], r['Qty']) for r in rows('JobPart') if r['JobId'] == job['JobId']]
        lines += ['    part %s x%s (%s)' % (r['PartNumber'], r['OrderQuantity'], r['Avability'])
                  for r in rows('PartOrdersQueue') if r['JobId'] == job['JobId']]
    return lines

def valid_email(s): return re.match(r'^[^@\s]+@[^@\s]+\.[^@\s]+$', s or '')

def send_schedule(q):
    addr, kind, day = str(q.p.get('Email', '')).strip(), str(q.p.get('MailType', '1')), str(q.p.get('DateTime', ''))[:10]
    if not valid_email(addr):
        return fail('Please enter a valid e-mail address')
    lines = []
    for a in appts(q.uid, q.co, day or TODAY):
        lines.append(a['ApptTimeframe'])
        lines += job_lines(find('Jobs', 'JobId', a['JobId']), kind == '2', kind == '3')
    title = {'2': ' with history', '3': ' with parts'}.get(kind, '')
    D['Outbox'].append({'To': addr, 'Subject': 'Schedule for %s%s' % (day or TODAY, title), 'Date': now(),
                        'UserId': q.uid, 'Body': '\n'.join(lines) or 'No appointments.'})
    return reply(None, msg='E-mail sent successfully')

def send_invoice(q):
    addr, iid = str(q.p.get('Email', '')).strip(), str(q.p.get('InvoiceId', ''))
    inv = find('JobInvoices', 'InvoiceId', ALIAS.get('InvoiceId', {}).get(iid, iid))
    if not valid_email(addr):
        return fail('Please enter a valid e-mail address')
    if not inv:
        return fail('Invoice not found')
    job = find('Jobs', 'JobId', inv['JobId']) or {}
    cust = find('Customers', 'CustomerId', job.get('CustomerId')) or {}
    if str(q.p.get('IsDefaultEmailBlank', '')).lower() == 'true' and cust and not cust['Email']:
        cust['Email'] = addr
    lines = ['Invoice %s from %s' % (inv['InvoiceNumber'], inv['CompanyName']), 'Bill to: %s, %s, %s' % (
        inv['BillingName'], inv['BillingAddress'], inv['BillingCityState'])]
    lines += ['Part %s %s x%s  %s' % (r['PartNumber'], r['Description'], r['Quantity'], r['Price'])
              for r in rows('InvoiceParts') if r['InvoiceId'] == inv['InvoiceId']]
    lines += ['Service %s' % r['Description'] for r in rows('JobServicePerformed') if r['InvoiceId'] == inv['InvoiceId']]
    total, paid = num(inv['TotalInvoiceAmount']), num(inv['PaidAmount'])
    lines.append('Total %.2f  Paid %.2f  Due %.2f' % (total, paid, total - paid))
    D['Outbox'].append({'To': addr, 'Subject': 'Invoice ' + inv['InvoiceNumber'], 'Date': now(), 'UserId': q.uid,
                        'Body': '\n'.join(lines)})
    return reply(None, msg='Invoice e-mailed to ' + addr, InvoiceId=iid)

def create_add_on(q):
    job = find('Jobs', 'JobId', q.p.get('JobId'))
    if not job:
        return fail('Job not found')
    if not str(q.p.get('ProblemDescription', '')).strip():
        return fail('Please enter the problem description')
    appt = find('JobAppointments', 'JobAppointmentId', q.p.get('JobAppointmentId')) or find('JobAppointments', 'JobId', job['JobId'])
    jid = fresh('Jobs', 'JobId')
    new = dict(job, JobId=jid, JobRefNo='J-' + jid, Complain=q.p['ProblemDescription'], BillingNotes=q.p.get('BillingNotes', ''),
               Status='2', NextJobCount='0', JobCompletedDate='', JobCompletedBy='', IsJobFinalize=0, CreatedBy=q.uid, CreatedDate=now())
    rows('Jobs').append(new)
    bill = find('CustomerBillingAddresses', 'JobId', job['JobId'])
    if bill:
        bid = fresh('CustomerBillingAddresses', 'CustomerBillingAddressId')
        rows('CustomerBillingAddresses').append(dict(bill, CustomerBillingAddressId=bid, JobId=jid))
        new['CustomerBillingAddressId'] = bid
    aid = fresh('JobAppointments', 'JobAppointmentId')
    co = appt['CompanyId'] if appt else str(job.get('CompanyId', ''))
    rows('JobAppointments').append(norm('JobAppointments', dict(
        JobAppointmentId=aid, JobAppointmentRefNo='A-' + aid, JobStatus=0, CallPadId=job['CallPadId'], JobId=jid,
        AppointmentDate=TODAY + 'T00:00:00', ApptTimeframe=(appt or {}).get('ApptTimeframe', ''),
        TimeframeId=(appt or {}).get('TimeframeId', ''), TechnicianId=q.uid, JobCount='1', IsActive=1, RouteType='1',
        DisplayOrder=len(appts(q.uid, co)) + 1, CompanyId=co, UserId=q.uid, CreatedBy=q.uid, CreatedDate=now())))
    return reply({'JobId': jid, 'JobAppointmentId': aid}, msg='Add-on job J-%s created' % jid)

def cayan(q):
    job, amount = find('Jobs', 'JobId', q.p.get('JobId')), num(q.p.get('Amount'))
    if amount <= 0:
        return fail('Please enter a valid amount')
    if not job:
        return fail('Job not found')
    order = '%s-%d' % (job['JobId'], 1 + sum(1 for t in D['CardTransactions'] if t['JobId'] == job['JobId']))
    key = secrets.token_hex(16).upper()
    D['CardTransactions'].append({'TransportKey': key, 'OrderNumber': order, 'JobId': job['JobId'], 'Amount': '%.2f' % amount})
    return reply({'TransportKey': key, 'OrderNumber': order}, msg='Transport key created')

ACCOUNT = {'login': login, 'company-list': company_list, 'forgot-password': forgot_password,
           'change-password': change_password, 'change-default-company': change_company}
CALLS = {'export-android-app-version-code': lambda q: reply({'VersionCode': D['AppVersionCode']}, msg=''),
         'export-technician-job-appointment-ids': appointment_ids, 'export-common-part-data': common_parts,
         'import-technician-schedule-appointment-data': confirm_appointments,
         'send-schedule-appointment-to-technician': send_schedule, 'send-invoice-to-technician': send_invoice,
         'create-add-on': create_add_on, 'cayan-integration': cayan,
         'export-outbox-data': lambda q: reply([m for m in D['Outbox'] if m['UserId'] == q.uid], msg='')}
OPEN = {'account/login', 'account/company-list', 'account/forgot-password', 'pointofservice/export-android-app-version-code'}

def api(path, p, files, token):
    area, _, name = path.partition('/')
    entry = TOKENS.get(token)
    if entry and time.time() - entry[1] > TOKEN_TTL:
        del TOKENS[token]
        entry = None
    if path not in OPEN and not entry:
        return 200, dict(fail('Token expired'), IsTokenExpired=True)
    q = Q(p, files, entry[0] if entry else '')
    if area == 'account' and name in ACCOUNT:
        return 200, ACCOUNT[name](q)
    if area == 'pointofservice':
        fn = CALLS.get(name) or (name in EXPORTS and (lambda q: export(q, name))) or (name in IMPORTS and (lambda q: do_import(q, name)))
        if fn:
            return 200, fn(q)
    return 404, fail('Unknown call ' + path)

# ---- portal pages (plain HTML)
def esc(v): return html.escape(str(v))
def table(head, body): return '<table border="1" cellpadding="4"><tr>%s</tr>%s</table>' % (
    ''.join('<th>%s</th>' % esc(h) for h in head), ''.join('<tr>%s</tr>' % ''.join('<td>%s</td>' % esc(c) for c in r) for r in body)) if body else '<p>None.</p>'
NAV = [('dashboard/index', 'Dashboard'), ('mail/index', 'Mail'), ('schedule/future', 'Future schedule'),
       ('checkinout/index', 'Check in / out'), ('account/profile', 'My account'), ('rolodex/index', 'Rolodex'),
       ('dispatchcenter/mapareaforapp', 'Map'), ('dispatchcenter/PartsNotYetReturned', 'Parts not yet returned'),
       ('search/index', 'Search')]

def page(title, body, nav=True):
    links = ' | '.join('<a href="/SCC.UAT/mobile/%s">%s</a>' % (p, t) for p, t in NAV) if nav else ''
    return '<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><p>%s</p><h1>%s</h1>%s</body></html>' % (
        esc(title), links, esc(title), body)

def login_form(msg, return_url):
    return page('Log in', '<p>%s</p><form method="post" action="/SCC.UAT/mobile/default/Login1">E-mail <input name="emailaddress"> '
                'Password <input type="password" name="password"><input type="hidden" name="returnUrl" value="%s">'
                '<button>Log in</button></form>' % (esc(msg), esc(return_url)), nav=False)

def who(s):
    j = lambda a: find('Jobs', 'JobId', a['JobId']) or {}
    c = lambda a: find('Customers', 'CustomerId', j(a).get('CustomerId')) or {}
    return j, c, lambda a: '%s %s' % (c(a).get('FirstName', ''), c(a).get('LastName', ''))

def p_dashboard(s, p):
    a = appts(*s)
    inv = [i for i in rows('JobInvoices') if i['JobId'] in {x['JobId'] for x in a}]
    counts = [('Appointments today', len(a)), ('Confirmed', sum(1 for x in a if x['IsConfirm'])),
              ('Reported', sum(1 for x in a if str(x['JobStatus']) not in ('0', ''))),
              ('Parts on order', sum(1 for r in rows('PartOrdersQueue') if r['JobId'] in {x['JobId'] for x in a} and not r['IsReceived'])),
              ('Unread mail', unread(s[0])), ('Amount due today', '%.2f' % sum(num(i['TotalInvoiceAmount']) - num(i['PaidAmount']) for i in inv))]
    co = find('Companies', 'CompanyId', s[1]) or {}
    return page('Dashboard', '<p>%s, %s</p>%s' % (esc(co.get('Name', '')), TODAY, table(['', 'Count'], counts)))

def p_mail(s, p):
    mine = [m for m in D['Mail'] if m['UserId'] == s[0]]
    m = next((m for m in mine if m['MailId'] == p.get('id')), None)
    if m:
        m['IsRead'] = 1
        return page(m['Subject'], '<p>From %s, %s</p><pre>%s</pre>' % (esc(m['From']), esc(m['Date']), esc(m['Body'])))
    items = ''.join('<li>%s<a href="?id=%s">%s</a> - %s, %s</li>' % ('' if m['IsRead'] else '<b>new</b> ', esc(m['MailId']),
                    esc(m['Subject']), esc(m['From']), esc(m['Date'][:10])) for m in sorted(mine, key=lambda m: m['Date'], reverse=True))
    return page('Mail', '<p>%d unread</p><ul>%s</ul>' % (unread(s[0]), items))

def p_future(s, p):
    j, c, name = who(s)
    a = appts(s[0], s[1], TODAY, str.__gt__)
    return page('Future schedule', table(['Date', 'Time frame', 'Job', 'Customer', 'City', 'Complaint'], [
        (x['AppointmentDate'][:10], x['ApptTimeframe'], j(x).get('JobRefNo'), name(x), c(x).get('CityState'), j(x).get('Complain')) for x in a]))

def p_checkinout(s, p):
    j, c, name = who(s)
    return page('Check in / out', table(['Job', 'Customer', 'Time frame', 'Checked in', 'Checked out'], [
        (j(x).get('JobRefNo'), name(x), x['ApptTimeframe'], x['JobStartTime'].replace('T', ' ') or '-',
         x['JobEndTime'].replace('T', ' ') or '-') for x in appts(*s)]))

def p_account(s, p):
    u, d = find('Users', 'UserId', s[0]), find('UserDetails', 'UserId', s[0]) or {}
    cos = [find('Companies', 'CompanyId', l['CompanyId'])['Name'] for l in rows('UserCompanies') if l['UserId'] == s[0]]
    info = [('Name', u['Name']), ('E-mail', u['Email']), ('Mobile', u['Mobile']), ('Phone', u['Phone']),
            ('User type', (find('UserTypes', 'UserTypeId', u['UserTypeId']) or {}).get('Name', '')),
            ('Home address', '%s, %s' % (d.get('HomeAddress', ''), d.get('HomeCityStateZip', ''))),
            ('Hourly rate', d.get('HourlyRate', '')), ('Companies', ', '.join(cos))]
    return page('My account', table(['', ''], info))

def p_rolodex(s, p):
    return page('Rolodex', table(['Company', 'Account', 'Abbreviation', 'Quick payer', 'Parts vendor', 'Labor rates'], [
        (r['CompanyName'], r['Account'], r['Abbreviation'], 'yes' if r['IsQuickPayer'] else 'no', 'yes' if r['IsPartsVendor'] else 'no',
         ' / '.join(x for x in (r['LaborRate1'], r['LaborRate2'], r['LaborRate3']) if x)) for r in rows('Rolodex') if r['IsActive']]))

def p_map(s, p):
    j, c, name = who(s)
    offices = {r['OfficeId'] for r in rows('Jobs') if str(r.get('CompanyId')) == s[1]}
    zones = table(['Zone', 'Colour', 'Area'], [(z['Name'], z['Color'], z['GeometryArea']) for z in rows('Zones') if z['OfficeId'] in offices])
    stops = table(['#', 'Job', 'Customer', 'Address', 'Latitude', 'Longitude'], [
        (x['DisplayOrder'], j(x).get('JobRefNo'), name(x), c(x).get('Address'), c(x).get('Latitude'), c(x).get('Longitude')) for x in appts(*s)])
    return page('Map', '<h2>Zones</h2>%s<h2>Stops today</h2>%s' % (zones, stops))

def p_not_returned(s, p):
    jobs = {r['JobId']: r for r in rows('Jobs') if str(r.get('CompanyId')) == s[1]}
    return page('Parts not yet returned', table(['Part', 'Description', 'Qty', 'Job', 'Hold location'], [
        (r['PartNumber'], r['Description'], r['OrderQuantity'], jobs[r['JobId']]['JobRefNo'], r['HoldLocation'])
        for r in rows('PartOrdersQueue') if r['JobId'] in jobs and r['IsReturn'] and not r['IsReceived'] and not r['IsDeleted']]))

def p_new_appointment(s, p):
    job = find('Jobs', 'JobId', p.get('jobId'))
    if not job or str(job.get('CompanyId')) != s[1]:
        return page('New appointment', '<p>Job not found.</p>')
    techs = [u for u in rows('Users') if u['UserId'] in company_users(s[1]) and u['UserTypeId'] == '1']
    msg = ''
    if p.get('date'):
        tf = find('Timeframes', 'TimeframeId', p.get('timeframeId'))
        ok = re.match(r'^\d{4}-\d{2}-\d{2}$', p['date']) and tf and p.get('technicianId') in {u['UserId'] for u in techs}
        if not ok:
            msg = 'Please choose a date (yyyy-mm-dd), a time frame and a technician.'
        else:
            aid = fresh('JobAppointments', 'JobAppointmentId')
            rows('JobAppointments').append(norm('JobAppointments', dict(
                JobAppointmentId=aid, JobAppointmentRefNo='A-' + aid, JobStatus=0, CallPadId=job['CallPadId'], JobId=job['JobId'],
                AppointmentDate=p['date'] + 'T00:00:00', ApptTimeframe=tf['TimeSlot'], TimeframeId=tf['TimeframeId'],
                TechnicianId=p['technicianId'], JobCount=str(1 + sum(1 for a in rows('JobAppointments') if a['JobId'] == job['JobId'])),
                Notes=p.get('notes', ''), IsActive=1, RouteType='1', DisplayOrder=len(appts(p['technicianId'], s[1], p['date'])) + 1,
                CompanyId=s[1], UserId=p['technicianId'], CreatedBy=s[0], CreatedDate=now())))
            return page('New appointment', '<p>Appointment A-%s created for %s on %s.</p>' % (aid, esc(job['JobRefNo']), esc(p['date'])))
    opts = lambda items: ''.join('<option value="%s">%s</option>' % (esc(v), esc(t)) for v, t in items)
    form = ('<p>%s</p><form method="post"><input type="hidden" name="jobId" value="%s">Date <input name="date" value="%s"> '
            'Time frame <select name="timeframeId">%s</select> Technician <select name="technicianId">%s</select> '
            'Notes <input name="notes"> <button>Create</button></form>') % (
        esc(msg), esc(job['JobId']), TODAY, opts((t['TimeframeId'], t['TimeSlot']) for t in rows('Timeframes')),
        opts((u['UserId'], u['Name']) for u in techs))
    return page('New appointment for %s' % job['JobRefNo'], form)

def p_search(s, p):
    text, status = p.get('q', '').strip().lower(), p.get('status', '')
    hits = []
    for job in rows('Jobs'):
        c = find('Customers', 'CustomerId', job['CustomerId']) or {}
        hay = ' '.join([job['JobRefNo'], job['Complain'], c.get('FirstName', ''), c.get('LastName', ''), c.get('Address', ''), c.get('CityState', '')]).lower()
        if str(job.get('CompanyId')) == s[1] and text in hay and status in ('', job['Status']):
            dates = sorted(a['AppointmentDate'][:10] for a in rows('JobAppointments') if a['JobId'] == job['JobId'])
            hits.append((job['JobRefNo'], '%s %s' % (c.get('FirstName', ''), c.get('LastName', '')), c.get('CityState', ''), job['Complain'], job['Status'], ', '.join(dates)))
    form = '<form>Text <input name="q" value="%s"> Status <input name="status" value="%s"> <button>Search</button></form>' % (esc(text), esc(status))
    return page('Search', form + table(['Job', 'Customer', 'City', 'Complaint', 'Status', 'Appointments'], hits))

PAGES = {'mobile/dashboard/index': p_dashboard, 'mobile/mail/index': p_mail, 'mobile/schedule/future': p_future,
         'mobile/checkinout/index': p_checkinout, 'mobile/account/profile': p_account, 'mobile/rolodex/index': p_rolodex,
         'mobile/dispatchcenter/mapareaforapp': p_map, 'mobile/dispatchcenter/partsnotyetreturned': p_not_returned,
         'mobile/appointment/create': p_new_appointment, 'mobile/search/index': p_search, 'mobile': p_dashboard}

def portal(handler, path, p, sid):
    if path == 'mobile/default/login1':
        u = next((r for r in rows('Users') if r['Email'].lower() == p.get('emailaddress', '').strip().lower()), None)
        pw, tok = p.get('password', ''), TOKENS.get(p.get('token', ''))
        if not u or not (md5(pw) == u['Password'] or pw.lower() == u['Password'] or (tok and tok[0] == u['UserId'])):
            return 401, login_form('Invalid e-mail or password', p.get('returnUrl', '')), None
        mine = [l for l in rows('UserCompanies') if l['UserId'] == u['UserId'] and l['IsActive']]
        co = p.get('companyId') if p.get('companyId') in {l['CompanyId'] for l in mine} else next(
            (l['CompanyId'] for l in mine if l['IsDefaultCompany']), mine[0]['CompanyId'] if mine else '')
        sid = secrets.token_hex(16)
        SESSIONS[sid] = (u['UserId'], co)
        target = urlsplit(p.get('returnUrl', ''))
        dest = target.path if target.path.lower().startswith(PORTAL) else '/SCC.UAT/mobile/dashboard/index'
        extra = {k: v for k, v in p.items() if k not in ('emailaddress', 'password', 'companyId', 'token', 'returnUrl')}
        query = '&'.join(x for x in (target.query, urlencode(extra)) if x)
        return 302, 'http://%s%s%s' % (handler.headers.get('Host', ''), dest, '?' + query if query else ''), sid
    if path not in PAGES:
        return 404, page('Not found', '<p>No such page.</p>'), None
    if sid not in SESSIONS:
        return 401, login_form('Please log in', handler.path), None
    return 200, PAGES[path](SESSIONS[sid], p), None

class Handler(BaseHTTPRequestHandler):
    def do_GET(self): self.handle_request()
    def do_POST(self): self.handle_request()

    def body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not size:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def params(self, url):
        p, files = dict(parse_qsl(url.query, keep_blank_values=True)), []
        if self.command == 'POST':
            raw, ctype = self.body(), self.headers.get('Content-Type', '')
            ctype = re.sub(r'boundary=([^";]+)', r'boundary="\1"', ctype)  # the app's boundary holds '='
            if 'multipart/' in ctype:
                msg = BytesParser(policy=email.policy.HTTP).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw)
                for part in msg.iter_parts():
                    name, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
                    if part.get_filename():
                        files.append((name, part.get_filename(), data))
                    else:
                        p[name] = data.decode('utf-8')
            elif 'json' in ctype:
                p.update(json.loads(raw.decode('utf-8') or '{}'))
            else:
                p.update(parse_qsl(raw.decode('utf-8'), keep_blank_values=True))
        return p, files

    def send(self, code, ctype, data, headers=()):
        self.send_response(code)
        for k, v in [('Content-Type', ctype), ('Content-Length', str(len(data)))] + list(headers):
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def handle_request(self):
        url = urlsplit(self.path)
        path = url.path.lower()
        try:
            p, files = self.params(url)
            with LOCK:
                if path.startswith(API + 'uploads/'):
                    f = os.path.join(UPLOADS, os.path.basename(url.path))
                    if not os.path.isfile(f):
                        return self.send(404, 'text/plain', b'not found')
                    with open(f, 'rb') as fh:
                        return self.send(200, mimetypes.guess_type(f)[0] or 'application/octet-stream', fh.read())
                if path.startswith(API):
                    code, res = api(path[len(API):].strip('/'), p, files, self.headers.get('Token') or p.get('Token', ''))
                    return self.send(code, 'application/json; charset=utf-8', json.dumps(res).encode('utf-8'))
                if path.startswith(PORTAL):
                    cookie = http.cookies.SimpleCookie(self.headers.get('Cookie', ''))
                    sid = cookie['SCCSESSION'].value if 'SCCSESSION' in cookie else ''
                    code, res, new_sid = portal(self, path[len(PORTAL):].strip('/'), p, sid)
                    if code == 302:
                        return self.send(302, 'text/plain', b'', [('Location', res),
                                         ('Set-Cookie', 'SCCSESSION=%s; Path=/SCC.UAT/; HttpOnly' % new_sid)])
                    return self.send(code, 'text/html; charset=utf-8', res.encode('utf-8'))
                self.send(404, 'text/plain', b'not found')
        except Exception as e:  # the app sees a 500 as a connection problem; the trace goes to stderr
            import traceback
            traceback.print_exc()
            self.send(500, 'text/plain', str(e).encode('utf-8'))

if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    data = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    port = server.server_address[1]
    BASE = 'http://127.0.0.1:%d/SCC.WebAPI/' % port
    load(data)
    print('listening on 127.0.0.1:%d' % port, flush=True)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(UPLOADS, ignore_errors=True)
