/*
 * STAND-IN for the native reporting engine: the engine natives of JNITFormer (job settings, data
 * from records, text files, XML, ODBC and repository data sources, printing, print results). It
 * renders no layouts: every page is a plain text listing of one record's fields. See standin.h.
 */
#include "standin.h"

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sql.h>
#include <sqlext.h>
#include <libxml/parser.h>
#include <libxml/tree.h>
#include <libxslt/transform.h>
#include <libxslt/xsltutils.h>

#include "com_milerio_TFORMer_JNITFormer.h"

typedef prop field;	/* a record's field: key is its name, val its value */
typedef struct record { int copies; field *fields; struct record *next; } record;

enum { SRC_NONE, SRC_TXT, SRC_XML, SRC_ODBC };

typedef struct engine {
	char *repository, *project, *form, *printer, *tray, *output, *config, *options;
	int printer_type, copies, x, y, from, to, result_type, reuse, escape;
	record *records;			/* records set through NewRecord */
	char *copy_field;
	int copy_is_attribute;
	int src;
	char *file, *xslt, *dsn, *user, *pwd, *select;
	jchar sep, qual;
	char *ds_name;
	field *ds_params;
	char *result;
} engine;

typedef struct out { char *name, *text; size_t len; struct out *next; } out;

#define FN(T, M) JNIEXPORT T JNICALL Java_com_milerio_TFORMer_JNITFormer_TFormer_1##M

static void set_str(char **dst, char *v)
{
	free(*dst);
	*dst = v;
}

static void records_free(record *r)
{
	while (r) {
		record *n = r->next;
		kv_free(r->fields);
		free(r);
		r = n;
	}
}

static record **records_tail(record **r)
{
	while (*r)
		r = &(*r)->next;
	return r;
}

static record *record_add(record ***tail)
{
	record *r = calloc(1, sizeof(record));
	r->copies = 1;
	**tail = r;
	*tail = &r->next;
	return r;
}

static engine *eng(JNIEnv *e, jobject o)
{
	engine *g = (engine *) (intptr_t) call_long(e, o, "getHandle");
	if (g == NULL && !(*e)->ExceptionCheck(e))
		throw_err(e, ERR_STANDIN, "Invalid engine instance", NULL);
	return g;
}

static void reset_data(engine *g)
{
	records_free(g->records);
	g->records = NULL;
	g->src = SRC_NONE;
	set_str(&g->file, NULL);
	set_str(&g->xslt, NULL);
	set_str(&g->dsn, NULL);
	set_str(&g->user, NULL);
	set_str(&g->pwd, NULL);
	set_str(&g->select, NULL);
	set_str(&g->ds_name, NULL);
	kv_free(g->ds_params);
	g->ds_params = NULL;
}

FN(jlong, Init)(JNIEnv *e, jclass c)
{
	engine *g = calloc(1, sizeof(engine));
	g->printer_type = -1;
	g->copies = 1;
	return (jlong) (intptr_t) g;
}

FN(jlong, Exit)(JNIEnv *e, jobject o)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		reset_data(g);
		char **s[] = { &g->repository, &g->project, &g->form, &g->printer, &g->tray, &g->output, &g->config,
				&g->options, &g->copy_field, &g->result };
		for (size_t i = 0; i < sizeof s / sizeof s[0]; i++)
			free(*s[i]);
		free(g);
	}
	UNLOCK;
	return 0;
}

/* ---- licence and designer ---- */

static void refuse_licence(JNIEnv *e)
{
	throw_err(e, ERR_STANDIN, "The stand-in engine accepts no licence", NULL);
}

FN(void, License)(JNIEnv *e, jobject o, jstring a, jstring b, jlong c, jlong d, jstring f, jstring g, jstring h)
{
	refuse_licence(e);
}

FN(void, LicenseFile)(JNIEnv *e, jobject o, jstring f) { refuse_licence(e); }
FN(void, LicenseBase64)(JNIEnv *e, jobject o, jstring f) { refuse_licence(e); }

FN(jboolean, IsDesignerAvailable)(JNIEnv *e, jobject o) { return JNI_TRUE; }

FN(void, OpenDesigner)(JNIEnv *e, jobject o, jstring rep, jboolean openOnly, jboolean withData, jboolean onlyMain,
		jstring start)
{
	LOCK;
	engine *g = eng(e, o);
	char *r = jstr(e, rep), *s = jstr(e, start);
	if (g) {
		printf("Stand-in designer: repository=%s project=%s form=%s arguments=%s,%d,%d,%d,%s\n",
				g->repository ? g->repository : "", g->project ? g->project : "", g->form ? g->form : "",
				r ? r : "", openOnly, withData, onlyMain, s ? s : "");
		fflush(stdout);
	}
	free(r);
	free(s);
	UNLOCK;
}

/* ---- job settings ---- */

#define ESTR(M, F) FN(void, M)(JNIEnv *e, jobject o, jstring v) \
	{ LOCK; engine *g = eng(e, o); if (g) set_str(&g->F, jstr(e, v)); UNLOCK; }
#define EINT(M, F) FN(void, M)(JNIEnv *e, jobject o, jint v) \
	{ LOCK; engine *g = eng(e, o); if (g) g->F = v; UNLOCK; }
#define EBOOL(M, F) FN(void, M)(JNIEnv *e, jobject o, jboolean v) \
	{ LOCK; engine *g = eng(e, o); if (g) g->F = v; UNLOCK; }

ESTR(SetRepositoryName, repository)
ESTR(SetJobTrayControlName, tray)
ESTR(SetProjectName, project)
ESTR(SetFormName, form)
ESTR(SetOutputName, output)
ESTR(SetConfigFile, config)
ESTR(SetPrintOptions, options)
ESTR(SetDatasourceName, ds_name)
EINT(SetPrinterType, printer_type)
EINT(SetNumberOfCopies, copies)
EINT(SetPrintResultType, result_type)
EBOOL(SetReuseValues, reuse)
EBOOL(SetHandleEscapeSequence, escape)

FN(void, SetPrinterName)(JNIEnv *e, jobject o, jstring name, jstring port)
{
	LOCK;
	engine *g = eng(e, o);
	if (g)
		set_str(&g->printer, jstr(e, name));
	UNLOCK;
}

#define EPAIR(M, F1, F2) FN(void, M)(JNIEnv *e, jobject o, jint v1, jint v2) \
	{ LOCK; engine *g = eng(e, o); if (g) { g->F1 = v1; g->F2 = v2; } UNLOCK; }

/* X is the column, Y the row. */
EPAIR(SetStartRowColumn, x, y)
EPAIR(SetPageFromTo, from, to)

/* ---- data ---- */

FN(void, ResetData)(JNIEnv *e, jobject o)
{
	LOCK;
	engine *g = eng(e, o);
	if (g)
		reset_data(g);
	UNLOCK;
}

FN(void, NewRecord)(JNIEnv *e, jobject o)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		record **t = records_tail(&g->records);
		record_add(&t);
	}
	UNLOCK;
}

static record *last_record(JNIEnv *e, engine *g)
{
	record *r = g->records;
	while (r && r->next)
		r = r->next;
	if (r == NULL)
		throw_err(e, ERR_STANDIN, "No record started", NULL);
	return r;
}

FN(void, SetRecordCopy)(JNIEnv *e, jobject o, jint n)
{
	LOCK;
	engine *g = eng(e, o);
	record *r = g ? last_record(e, g) : NULL;
	if (r)
		r->copies = n;
	UNLOCK;
}

FN(void, SetVarValue)(JNIEnv *e, jobject o, jstring name, jstring value)
{
	LOCK;
	engine *g = eng(e, o);
	record *r = g ? last_record(e, g) : NULL;
	char *n = jstr(e, name), *v = jstr(e, value);
	if (r && n == NULL)
		throw_err(e, ERR_STANDIN, "A field name is needed", NULL);
	else if (r)
		kv_set(&r->fields, n, v);
	free(n);
	free(v);
	UNLOCK;
}

FN(void, SetImportFieldForRecordCopy)(JNIEnv *e, jobject o, jstring name, jboolean isAttribute)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		set_str(&g->copy_field, jstr(e, name));
		g->copy_is_attribute = isAttribute;
	}
	UNLOCK;
}

FN(void, SetTxtDataFile)(JNIEnv *e, jobject o, jstring file, jchar sep, jchar qual)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		g->src = SRC_TXT;
		set_str(&g->file, jstr(e, file));
		g->sep = sep;
		g->qual = qual;
	}
	UNLOCK;
}

FN(void, SetXMLDataFileEx)(JNIEnv *e, jobject o, jstring file, jstring xslt, jstring third)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		g->src = SRC_XML;
		set_str(&g->file, jstr(e, file));
		set_str(&g->xslt, jstr(e, xslt));
	}
	UNLOCK;
}

FN(void, SetODBCData)(JNIEnv *e, jobject o, jstring dsn, jstring user, jstring pwd, jstring select)
{
	LOCK;
	engine *g = eng(e, o);
	if (g) {
		g->src = SRC_ODBC;
		set_str(&g->dsn, jstr(e, dsn));
		set_str(&g->user, jstr(e, user));
		set_str(&g->pwd, jstr(e, pwd));
		set_str(&g->select, jstr(e, select));
	}
	UNLOCK;
}

FN(void, SetDSParameterValue)(JNIEnv *e, jobject o, jstring name, jstring value)
{
	LOCK;
	engine *g = eng(e, o);
	char *n = jstr(e, name), *v = jstr(e, value);
	if (g && n)
		kv_set(&g->ds_params, n, v);
	free(n);
	free(v);
	UNLOCK;
}

/* What one import needs: where the records go and which field gives their copies. */
typedef struct import {
	record **tail;
	const char *copy_field;
	int copy_is_attribute;
	field *mappings;	/* data field name -> source field name */
} import;

static void import_field(import *im, record *r, const char *name, const char *value)
{
	for (field *m = im->mappings; m; m = m->next)
		if (strcmp(m->val, name) == 0)
			name = m->key;
	kv_set(&r->fields, name, value);
	if (im->copy_field && im->copy_field[0] && !im->copy_is_attribute && strcmp(name, im->copy_field) == 0)
		r->copies = atoi(value);
}

static char *read_file(const char *file)
{
	FILE *f = file ? fopen(file, "rb") : NULL;
	if (f == NULL)
		return NULL;
	size_t cap = 4096, n = 0, k;
	char *buf = malloc(cap + 1);
	while ((k = fread(buf + n, 1, cap - n, f)) > 0)
		if ((n += k) == cap)
			buf = realloc(buf, (cap *= 2) + 1);
	fclose(f);
	buf[n] = 0;
	return buf;
}

/* Reads one line of a text file into cells; returns the position after it. */
static const char *read_row(const char *p, char sep, char qual, field **cells)
{
	char *cell = malloc(strlen(p) + 1);
	int col = 0;
	char key[16];
	for (;;) {
		size_t n = 0;
		if (*p == qual && qual) {
			for (p++; *p && !(*p == qual && p[1] != qual); p++) {
				if (*p == qual)
					p++;
				cell[n++] = *p;
			}
			if (*p)
				p++;
		}
		while (*p && *p != sep && *p != '\n' && *p != '\r')
			cell[n++] = *p++;
		cell[n] = 0;
		snprintf(key, sizeof key, "%d", ++col);
		kv_set(cells, key, cell);
		if (*p != sep)
			break;
		p++;
	}
	free(cell);
	if (*p == '\r')
		p++;
	if (*p == '\n')
		p++;
	return p;
}

static int load_text(JNIEnv *e, import *im, const char *file, char sep, char qual, int column_names)
{
	char *text = read_file(file);
	if (text == NULL) {
		throw_err(e, ERR_STANDIN, "Cannot read the data file", file);
		return -1;
	}
	field *names = NULL;
	const char *p = text;
	if (column_names)
		p = read_row(p, sep, qual, &names);
	while (*p) {
		field *cells = NULL;
		p = read_row(p, sep, qual, &cells);
		record *r = record_add(&im->tail);
		for (field *c = cells; c; c = c->next) {
			const char *n = kv_get(names, c->key);
			import_field(im, r, n ? n : c->key, c->val);
		}
		kv_free(cells);
	}
	kv_free(names);
	free(text);
	return 0;
}

static int load_xml(JNIEnv *e, import *im, const char *file, const char *xslt)
{
	xmlDocPtr d = file ? xmlReadFile(file, NULL, XML_PARSE_NONET | XML_PARSE_NOERROR | XML_PARSE_NOWARNING) : NULL;
	if (d && xslt) {
		xsltStylesheetPtr s = xsltParseStylesheetFile(BAD_CAST xslt);
		xmlDocPtr t = s ? xsltApplyStylesheet(s, d, NULL) : NULL;
		if (s)
			xsltFreeStylesheet(s);
		xmlFreeDoc(d);
		d = t;
	}
	xmlNodePtr root = d ? xmlDocGetRootElement(d) : NULL;
	if (root == NULL) {
		throw_err(e, ERR_STANDIN, "Cannot read the XML data", file);
		xmlFreeDoc(d);
		return -1;
	}
	for (xmlNodePtr x = root->children; x; x = x->next) {
		if (x->type != XML_ELEMENT_NODE || xmlStrcmp(x->name, BAD_CAST "record") != 0)
			continue;
		record *r = record_add(&im->tail);
		xmlChar *c = xmlGetProp(x, BAD_CAST (im->copy_field && im->copy_field[0] && im->copy_is_attribute
				? im->copy_field : "copies"));
		if (c)
			r->copies = atoi((char *) c);
		xmlFree(c);
		for (xmlNodePtr f = x->children; f; f = f->next) {
			xmlChar *name = f->type == XML_ELEMENT_NODE ? xmlGetProp(f, BAD_CAST "name") : NULL;
			if (name) {
				xmlChar *v = xmlNodeGetContent(f);
				import_field(im, r, (char *) name, (char *) v);
				xmlFree(v);
			}
			xmlFree(name);
		}
	}
	xmlFreeDoc(d);
	return 0;
}

static void odbc_error(JNIEnv *e, SQLSMALLINT type, SQLHANDLE h, const char *what)
{
	SQLCHAR state[6], msg[512];
	SQLINTEGER native;
	SQLSMALLINT n;
	if (!SQL_SUCCEEDED(SQLGetDiagRec(type, h, 1, state, &native, msg, sizeof msg, &n)))
		strcpy((char *) msg, "ODBC error");
	throw_err(e, ERR_STANDIN, (char *) msg, what);
}

/* Runs the select, binding params in their order to its ? markers; one record a row. */
static int load_odbc(JNIEnv *e, import *im, const char *dsn, const char *user, const char *pwd, const char *select,
		field *params)
{
	SQLHENV env = SQL_NULL_HENV;
	SQLHDBC dbc = SQL_NULL_HDBC;
	SQLHSTMT st = SQL_NULL_HSTMT;
	int rc = -1, i = 0;
	char *conn = malloc(strlen(dsn ? dsn : "") + strlen(user ? user : "") + strlen(pwd ? pwd : "") + 32);
	if (dsn && strchr(dsn, '='))
		strcpy(conn, dsn);
	else
		sprintf(conn, "DSN=%s;UID=%s;PWD=%s", dsn ? dsn : "", user ? user : "", pwd ? pwd : "");
	SQLAllocHandle(SQL_HANDLE_ENV, SQL_NULL_HANDLE, &env);
	SQLSetEnvAttr(env, SQL_ATTR_ODBC_VERSION, (void *) SQL_OV_ODBC3, 0);
	SQLAllocHandle(SQL_HANDLE_DBC, env, &dbc);
	if (!SQL_SUCCEEDED(SQLDriverConnect(dbc, NULL, (SQLCHAR *) conn, SQL_NTS, NULL, 0, NULL, SQL_DRIVER_NOPROMPT))) {
		odbc_error(e, SQL_HANDLE_DBC, dbc, dsn);
		goto done;
	}
	SQLAllocHandle(SQL_HANDLE_STMT, dbc, &st);
	if (!SQL_SUCCEEDED(SQLPrepare(st, (SQLCHAR *) (select ? select : ""), SQL_NTS))) {
		odbc_error(e, SQL_HANDLE_STMT, st, select);
		goto done;
	}
	SQLLEN nts = SQL_NTS;
	for (field *p = params; p; p = p->next) {
		SQLULEN len = strlen(p->val) + 1;
		SQLBindParameter(st, ++i, SQL_PARAM_INPUT, SQL_C_CHAR, SQL_VARCHAR, len, 0, p->val, len, &nts);
	}
	SQLSMALLINT cols = 0;
	if (!SQL_SUCCEEDED(SQLExecute(st)) || !SQL_SUCCEEDED(SQLNumResultCols(st, &cols))) {
		odbc_error(e, SQL_HANDLE_STMT, st, select);
		goto done;
	}
	char (*names)[256] = calloc(cols + 1, 256), buf[4096];
	for (SQLSMALLINT c = 1; c <= cols; c++) {
		SQLSMALLINT nl, type, dec, nul;
		SQLULEN size;
		SQLDescribeCol(st, c, (SQLCHAR *) names[c], 256, &nl, &type, &size, &dec, &nul);
	}
	while (SQL_SUCCEEDED(SQLFetch(st))) {
		record *r = record_add(&im->tail);
		for (SQLSMALLINT c = 1; c <= cols; c++) {
			SQLLEN ind = 0;
			if (!SQL_SUCCEEDED(SQLGetData(st, c, SQL_C_CHAR, buf, sizeof buf, &ind)) || ind == SQL_NULL_DATA)
				buf[0] = 0;
			import_field(im, r, names[c], buf);
		}
	}
	free(names);
	rc = 0;
done:
	if (st != SQL_NULL_HSTMT)
		SQLFreeHandle(SQL_HANDLE_STMT, st);
	SQLDisconnect(dbc);
	SQLFreeHandle(SQL_HANDLE_DBC, dbc);
	SQLFreeHandle(SQL_HANDLE_ENV, env);
	free(conn);
	return rc;
}

/* Loads a repository file; the job's project and form, when set, must be in it. */
static repo *job_repo(JNIEnv *e, engine *g, node **project, node **form)
{
	char *err = NULL;
	repo *r = repo_load(g->repository, &err);
	if (r == NULL) {
		throw_err(e, ERR_STANDIN, err, g->repository);
		return NULL;
	}
	*project = g->project && g->project[0] ? node_find(&r->root, "project", g->project) : r->global;
	*form = *project && g->form ? node_find(*project, "form", g->form) : NULL;
	if (*project == NULL || (g->form && *form == NULL)) {
		throw_err(e, ERR_STANDIN, "No such project or form in the repository", *project ? g->form : g->project);
		repo_free(r);
		return NULL;
	}
	return r;
}

/* The named data source of the job's project (else of the global project), read as its type says. */
static int load_repository_source(JNIEnv *e, engine *g, import *im)
{
	node *project, *form, *ds;
	repo *r = job_repo(e, g, &project, &form);
	if (r == NULL)
		return -1;
	ds = node_find(project, "datasource", g->ds_name);
	if (ds == NULL)
		ds = node_find(r->global, "datasource", g->ds_name);
	if (ds == NULL) {
		throw_err(e, ERR_STANDIN, "No such data source in the repository", g->ds_name);
		repo_free(r);
		return -1;
	}
	field *params = NULL;
	for (node *p = node_first(ds, "parameter"); p; p = node_next(p)) {
		const char *v = kv_get(g->ds_params, p->name);
		kv_set(&params, p->name, v ? v : prop_get(p, "defvalue"));
	}
	for (node *m = node_first(ds, "fieldmapping"); m; m = node_next(m))
		kv_set(&im->mappings, m->name, prop_get(m, "source"));
	if (prop_get(ds, "copycolumn")[0]) {
		im->copy_field = prop_get(ds, "copycolumn");
		im->copy_is_attribute = 0;
	}
	char *dir = dir_of(r->path), *file = resolve_path(dir, prop_get(ds, "file"));
	char *xslt = prop_get(ds, "xslt")[0] ? resolve_path(dir, prop_get(ds, "xslt")) : NULL;
	int rc, type = atoi(prop_get(ds, "type"));
	if (type == 2)	/* CSV */
		rc = load_text(e, im, file, prop_get(ds, "fieldseparator")[0], prop_get(ds, "textseparator")[0],
				atoi(prop_get(ds, "columnnames")));
	else if (type == 3)	/* XML */
		rc = load_xml(e, im, file, xslt);
	else if (type == 1)	/* ODBC */
		rc = load_odbc(e, im, prop_get(ds, "dsn"), prop_get(ds, "user"), prop_get(ds, "pwd"),
				prop_get(ds, "select"), params);
	else {
		throw_err(e, ERR_STANDIN, "Unsupported data source type", g->ds_name);
		rc = -1;
	}
	if (atoi(prop_get(ds, "escapesequences")))
		g->escape = 1;
	free(dir);
	free(file);
	free(xslt);
	kv_free(params);
	kv_free(im->mappings);
	repo_free(r);
	return rc;
}

/* The records the engine holds: those set record by record, then those read from its source. */
static record *load_data(JNIEnv *e, engine *g, int *failed)
{
	record *all = NULL, **t = &all;
	for (record *r = g->records; r; r = r->next) {
		record *c = record_add(&t);
		c->copies = r->copies;
		for (field *f = r->fields; f; f = f->next)
			kv_set(&c->fields, f->key, f->val);
	}
	import im = { t, g->copy_field, g->copy_is_attribute, NULL };
	int rc = 0;
	if (g->ds_name)
		rc = load_repository_source(e, g, &im);
	else if (g->src == SRC_TXT)
		rc = load_text(e, &im, g->file, (char) g->sep, (char) g->qual, 1);
	else if (g->src == SRC_XML)
		rc = load_xml(e, &im, g->file, g->xslt);
	else if (g->src == SRC_ODBC)
		rc = load_odbc(e, &im, g->dsn, g->user, g->pwd, g->select, NULL);
	*failed = rc != 0;
	return all;
}

FN(void, SaveXML)(JNIEnv *e, jobject o, jstring file)
{
	LOCK;
	engine *g = eng(e, o);
	char *f = jstr(e, file), num[16];
	int failed = 1;
	record *all = g ? load_data(e, g, &failed) : NULL;
	if (!failed) {
		xmlDocPtr d = xmlNewDoc(BAD_CAST "1.0");
		xmlNodePtr root = xmlNewNode(NULL, BAD_CAST "records");
		xmlDocSetRootElement(d, root);
		for (record *r = all; r; r = r->next) {
			xmlNodePtr x = xmlNewChild(root, NULL, BAD_CAST "record", NULL);
			snprintf(num, sizeof num, "%d", r->copies);
			xmlSetProp(x, BAD_CAST "copies", BAD_CAST num);
			for (field *v = r->fields; v; v = v->next)
				xmlSetProp(xmlNewTextChild(x, NULL, BAD_CAST "field", BAD_CAST v->val), BAD_CAST "name",
						BAD_CAST v->key);
		}
		if (f == NULL || xmlSaveFormatFileEnc(f, d, "UTF-8", 1) < 0)
			throw_err(e, ERR_STANDIN, "Cannot write the XML data file", f);
		xmlFreeDoc(d);
	}
	records_free(all);
	free(f);
	UNLOCK;
}

/* ---- printing ---- */

static void add(out *o, const char *s)
{
	size_t k = strlen(s ? s : "");
	o->text = realloc(o->text, o->len + k + 1);
	memcpy(o->text + o->len, s ? s : "", k);
	o->len += k;
	o->text[o->len] = 0;
}

static void add_line(out *o, const char *label, const char *s)
{
	add(o, label);
	add(o, s);
	add(o, "\n");
}

static void add_num(out *o, const char *label, long n)
{
	char buf[32];
	snprintf(buf, sizeof buf, "%ld", n);
	add_line(o, label, buf);
}

/* \xHH in a value becomes that character. */
static char *unescape(const char *v)
{
	char *r = malloc(strlen(v) + 1), *w = r;
	while (*v) {
		unsigned int c;
		if (v[0] == '\\' && v[1] == 'x' && isxdigit((unsigned char) v[2]) && isxdigit((unsigned char) v[3]) && sscanf(v + 2, "%2x", &c) == 1) {
			*w++ = (char) c;
			v += 4;
		} else
			*w++ = *v++;
	}
	*w = 0;
	return r;
}

static void header(out *o, engine *g, const char *type)
{
	add(o, "Stand-in engine output, made without a licence. No layout is rendered.\n");
	add_line(o, "Repository: ", g->repository);
	add_line(o, "Project: ", g->project);
	add_line(o, "Form: ", g->form);
	add_line(o, "Printer type: ", type);
	add_line(o, "Printer: ", g->printer);
	add_line(o, "Output name: ", g->output);
	add_line(o, "Tray control: ", g->tray);
	add_line(o, "Options: ", g->options);
	add_num(o, "Start row: ", g->y);
	add_num(o, "Start column: ", g->x);
	add_num(o, "Copies: ", g->copies);
}

static out *out_new(out ***tail, const char *name)
{
	out *o = calloc(1, sizeof(out));
	o->name = strdup(name);
	**tail = o;
	*tail = &o->next;
	return o;
}

/* A run of # in the name becomes the page number. */
static char *page_name(const char *name, int page)
{
	const char *h = strchr(name, '#');
	size_t k = 0;
	while (h && h[k] == '#')
		k++;
	char *r = malloc(strlen(name) + 32);
	sprintf(r, "%.*s%0*d%s", (int) (h - name), name, (int) k, page, h + k);
	return r;
}

/* Name and file extension of an EPrinterType ordinal, asked of the Java enum. */
static char *printer_type(JNIEnv *e, int t, char **ext)
{
	jclass c = (*e)->FindClass(e, "com/milerio/TFORMer/Enumerations$EPrinterType");
	jmethodID values = (*e)->GetStaticMethodID(e, c, "values", "()[Lcom/milerio/TFORMer/Enumerations$EPrinterType;");
	jobjectArray all = (*e)->CallStaticObjectMethod(e, c, values);
	*ext = NULL;
	if ((*e)->ExceptionCheck(e) || t < 0 || t >= (*e)->GetArrayLength(e, all))
		return strdup(t < 0 ? "" : "unknown");
	jobject v = (*e)->GetObjectArrayElement(e, all, t);
	jstring n = (*e)->CallObjectMethod(e, v, (*e)->GetMethodID(e, c, "name", "()Ljava/lang/String;"));
	jstring x = (*e)->ExceptionCheck(e) ? NULL
			: (*e)->CallObjectMethod(e, v, (*e)->GetMethodID(e, c, "getFileExtension", "()Ljava/lang/String;"));
	if ((*e)->ExceptionCheck(e))
		return strdup("unknown");
	*ext = jstr(e, x);
	return jstr(e, n);
}

static int deliver(JNIEnv *e, jobject self, out *o, int streamed, int spool)
{
	if (!streamed) {
		FILE *f = fopen(o->name, spool ? "ab" : "wb");
		if (f == NULL || fwrite(o->text, 1, o->len, f) != o->len) {
			if (f)
				fclose(f);
			throw_err(e, ERR_STANDIN, "Cannot write the output", o->name);
			return -1;
		}
		fclose(f);
		return 0;
	}
	jmethodID cb = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, self), "executeStreamCallback", "([BII)V");
	jbyteArray b = (*e)->NewByteArray(e, strlen(o->name));
	(*e)->SetByteArrayRegion(e, b, 0, strlen(o->name), (jbyte *) o->name);
	(*e)->CallVoidMethod(e, self, cb, b, (jint) strlen(o->name), 1);
	(*e)->DeleteLocalRef(e, b);
	if ((*e)->ExceptionCheck(e))
		return -1;
	b = (*e)->NewByteArray(e, o->len);
	(*e)->SetByteArrayRegion(e, b, 0, o->len, (jbyte *) o->text);
	(*e)->CallVoidMethod(e, self, cb, b, (jint) o->len, 2);
	(*e)->DeleteLocalRef(e, b);
	if ((*e)->ExceptionCheck(e))
		return -1;
	(*e)->CallVoidMethod(e, self, cb, NULL, -1, 3);
	return (*e)->ExceptionCheck(e) ? -1 : 0;
}

static int check_form(JNIEnv *e, engine *g)
{
	if (g->config && access(g->config, R_OK) != 0) {
		throw_err(e, ERR_STANDIN, "Cannot read the configuration file", g->config);
		return -1;
	}
	if (g->repository == NULL) {
		throw_err(e, ERR_STANDIN, "No repository or form file given", NULL);
		return -1;
	}
	if (g->form) {
		node *p, *f;
		repo *r = job_repo(e, g, &p, &f);
		if (r)
			repo_free(r);
		return r ? 0 : -1;
	}
	if (access(g->repository, R_OK) != 0) {
		throw_err(e, ERR_STANDIN, "Cannot read the form file", g->repository);
		return -1;
	}
	return 0;
}

static void free_outs(out *files)
{
	while (files) {
		out *n = files->next;
		free(files->name);
		free(files->text);
		free(files);
		files = n;
	}
}

/* Renders one page a record copy (with no records the form prints once) into files. */
static out *render(engine *g, record *all, const char *type, const char *first, int per_page, int *pages,
		int *records)
{
	out *files = NULL, **tail = &files, *cur = NULL;
	record empty = { 1, NULL, NULL };
	field *prev = NULL;
	int page = 0;
	if (!per_page)
		header(cur = out_new(&tail, first), g, type);
	for (int copy = 0; copy < g->copies; copy++)
		for (record *r = all ? all : &empty; r; r = r->next) {
			field *eff = NULL;
			for (field *f = g->reuse ? prev : NULL; f; f = f->next)
				kv_set(&eff, f->key, f->val);
			for (field *f = r->fields; f; f = f->next)
				kv_set(&eff, f->key, f->val);
			int printed = 0;
			for (int c = 0; c < r->copies; c++) {
				page++;
				if ((g->from > 0 && page < g->from) || (g->to > 0 && page > g->to))
					continue;
				if (per_page) {
					char *n = page_name(g->output, page);
					header(cur = out_new(&tail, n), g, type);
					free(n);
				}
				add_num(cur, "--- Page ", page);
				for (field *f = eff; f; f = f->next) {
					char *v = g->escape ? unescape(f->val) : strdup(f->val);
					add(cur, f->key);
					add_line(cur, "=", v);
					free(v);
				}
				(*pages)++;
				printed = 1;
			}
			*records += printed && r != &empty;
			kv_free(prev);
			prev = eff;
		}
	kv_free(prev);
	return files;
}

static char *print_result(out *files, int type, int pages, int records)
{
	char *res = malloc(128);
	int len = sprintf(res, "<PrintResult pages=\"%d\" records=\"%d\">", pages, records);
	for (out *f = files; f && type >= 2; f = f->next) {
		xmlChar *n = xmlEncodeSpecialChars(NULL, BAD_CAST f->name);
		res = realloc(res, len + xmlStrlen(n) + 32);
		len += sprintf(res + len, "<Output name=\"%s\"/>", (char *) n);
		xmlFree(n);
	}
	res = realloc(res, len + 32);
	strcpy(res + len, "</PrintResult>");
	return res;
}

/*
 * A file printer type writes the output name (image types one file a page where the name holds
 * #); any other type appends to a file named after the printer in the TFORMERSPOOL folder.
 * Streamed, the same files go to executeStreamCallback.
 */
FN(void, Print)(JNIEnv *e, jobject o, jboolean streamed)
{
	LOCK;
	engine *g = eng(e, o);
	int failed = 1, pages = 0, records = 0;
	record *all = g && check_form(e, g) == 0 ? load_data(e, g, &failed) : NULL;
	char *ext = NULL, *type = failed ? NULL : printer_type(e, g->printer_type, &ext), *first = NULL;
	if (!failed && ext && (g->output == NULL || g->output[0] == 0)) {
		throw_err(e, ERR_STANDIN, "No output name given for a file output", type);
		failed = 1;
	}
	if (!failed) {
		const char *dir = getenv("TFORMERSPOOL") ? getenv("TFORMERSPOOL") : getenv("TMPDIR") ? getenv("TMPDIR") : "/tmp";
		const char *printer = g->printer && g->printer[0] ? g->printer : "default";
		int per_page = ext && strncmp(type, "Image", 5) == 0 && strcmp(type, "ImageTifMultiPage") != 0
				&& strchr(g->output, '#');
		if (ext || streamed)
			first = strdup(ext ? g->output : printer);
		else {
			first = malloc(strlen(dir) + strlen(printer) + 2);
			sprintf(first, "%s/%s", dir, printer);
		}
		out *files = render(g, all, type, first, per_page, &pages, &records);
		for (out *f = files; f && !(*e)->ExceptionCheck(e); f = f->next)
			deliver(e, o, f, streamed, ext == NULL);
		set_str(&g->result, NULL);
		if (!(*e)->ExceptionCheck(e) && g->result_type > 0)
			g->result = print_result(files, g->result_type, pages, records);
		free_outs(files);
	}
	records_free(all);
	free(type);
	free(ext);
	free(first);
	UNLOCK;
}

FN(jstring, GetPrintResult)(JNIEnv *e, jobject o, jint format)
{
	LOCK;
	engine *g = eng(e, o);
	jstring r = g ? mkstr(e, g->result) : NULL;
	UNLOCK;
	return r;
}

/* Normal when the form's file holds the variable's name, NotUsed otherwise. */
FN(jint, GetVarUsage)(JNIEnv *e, jobject o, jstring name)
{
	LOCK;
	engine *g = eng(e, o);
	node *p, *f;
	char *n = jstr(e, name);
	repo *r = g ? job_repo(e, g, &p, &f) : NULL;
	jint usage = 0;
	if (r && (n == NULL || node_find(p, "variable", n) == NULL))
		throw_err(e, ERR_VAR_UNKNOWN, "The project defines no such variable", n);
	else if (r && f) {
		char *dir = dir_of(r->path), *file = resolve_path(dir, prop_get(f, "filename"));
		char *text = prop_get(f, "filename")[0] ? read_file(file) : NULL;
		usage = text && strstr(text, n) ? 1 : 0;
		free(text);
		free(file);
		free(dir);
	}
	if (r)
		repo_free(r);
	free(n);
	UNLOCK;
	return usage;
}
