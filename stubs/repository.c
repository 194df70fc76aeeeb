/*
 * STAND-IN for the native reporting engine: the repository natives (repositories, projects, forms,
 * variables, data sources with their computed fields, field mappings and parameters, printers and
 * print settings). See standin.h.
 */
#include "standin.h"

#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <libxml/tree.h>

#include "com_milerio_TFORMer_JNITFormerRep.h"
#include "com_milerio_TFORMer_JNITFormerProject.h"
#include "com_milerio_TFORMer_JNITFormerForm.h"
#include "com_milerio_TFORMer_JNITFormerVar.h"
#include "com_milerio_TFORMer_JNITFormerDS.h"
#include "com_milerio_TFORMer_JNITFormerDSComputedField.h"
#include "com_milerio_TFORMer_JNITFormerDSFieldMapping.h"
#include "com_milerio_TFORMer_JNITFormerDSParameter.h"
#include "com_milerio_TFORMer_JNITFormerPrinter.h"
#include "com_milerio_TFORMer_JNITFormerJobTrayControl.h"

/* The handle of an item peer: the item it stands on, NULL until a New or Fetch. */
typedef struct hitem { node *n; } hitem;

enum { C_PROJ, C_FORM, C_VAR, C_DS, C_CF, C_FM, C_PAR, C_PRN, C_PS };

static const struct { const char *kind, *getter, *parent_getter; int parent_is_rep; } cls[] = {
	{ "project", "getProjHandle", "getRepHandle", 1 },
	{ "form", "getFormHandle", "getProjHandle", 0 },
	{ "variable", "getVarHandle", "getProjHandle", 0 },
	{ "datasource", "getDataSourceHandle", "getProjHandle", 0 },
	{ "computedfield", "getDSComputedFieldHandle", "getDataSourceHandle", 0 },
	{ "fieldmapping", "getDSFieldMappingHandle", "getDataSourceHandle", 0 },
	{ "parameter", "getDSParameterHandle", "getDataSourceHandle", 0 },
	{ "printer", "getPrinterHandle", "getRepHandle", 1 },
	{ "printsettings", "getPrintSettingsHandle", "getRepHandle", 1 },
};

static repo *open_repo(JNIEnv *e, jlong h)
{
	repo *r = (repo *) (intptr_t) h;
	if ((*e)->ExceptionCheck(e))
		return NULL;
	if (r == NULL || r->closed) {
		throw_err(e, ERR_STANDIN, "Repository closed", NULL);
		return NULL;
	}
	return r;
}

static node *live(JNIEnv *e, node *n, const char *kind)
{
	if ((*e)->ExceptionCheck(e))
		return NULL;
	if (n == NULL || n->removed) {
		throw_err(e, ERR_STANDIN, "The item is not available", kind);
		return NULL;
	}
	if (n->rep->closed) {
		throw_err(e, ERR_STANDIN, "Repository closed", kind);
		return NULL;
	}
	return n;
}

/* The list that holds the items of class c: found through the peer's parent getter. */
static node *parent_node(JNIEnv *e, jobject o, int c)
{
	jlong h = call_long(e, o, cls[c].parent_getter);
	if (c == C_DS && (*e)->ExceptionCheck(e)) {
		/* a data source made with a repository belongs to the global project */
		(*e)->ExceptionClear(e);
		repo *r = open_repo(e, call_long(e, o, "getRepHandle"));
		return r ? r->global : NULL;
	}
	if (cls[c].parent_is_rep) {
		repo *r = open_repo(e, h);
		return r ? &r->root : NULL;
	}
	hitem *p = (hitem *) (intptr_t) h;
	return live(e, p ? p->n : NULL, cls[c].kind);
}

static hitem *self(JNIEnv *e, jobject o, int c)
{
	return (hitem *) (intptr_t) call_long(e, o, cls[c].getter);
}

static node *cur(JNIEnv *e, jobject o, int c)
{
	hitem *h = self(e, o, c);
	return live(e, h ? h->n : NULL, cls[c].kind);
}

static char *need_name(JNIEnv *e, jstring s, int c)
{
	char *n = jstr(e, s);
	if (n == NULL)
		throw_err(e, ERR_STANDIN, "A name is needed", cls[c].kind);
	return n;
}

static jlong found(JNIEnv *e, jobject o, int c, node *n, const char *what)
{
	if (n == NULL) {
		throw_err(e, ERR_NOT_FOUND, "No such item", what ? what : cls[c].kind);
		return 0;
	}
	hitem *h = self(e, o, c);
	if (h)
		h->n = n;
	return (jlong) (intptr_t) h;
}

static void item_new(JNIEnv *e, jobject o, int c, jstring s)
{
	node *p = parent_node(e, o, c);
	char *name = p ? need_name(e, s, c) : NULL;
	if (name && node_find(p, cls[c].kind, name))
		throw_err(e, ERR_STANDIN, "The name is already in use", name);
	else if (name)
		found(e, o, c, node_add(p, cls[c].kind, name), NULL);
	free(name);
}

static void item_remove(JNIEnv *e, jobject o, int c)
{
	node *n = cur(e, o, c);
	if (n && n == n->rep->global)
		throw_err(e, ERR_STANDIN, "The global project cannot be removed", NULL);
	else if (n)
		node_unlink(n);
}

static jlong item_first(JNIEnv *e, jobject o, int c)
{
	node *p = parent_node(e, o, c);
	return p ? found(e, o, c, node_first(p, cls[c].kind), NULL) : 0;
}

static jlong item_next(JNIEnv *e, jobject o, int c, jobject target)
{
	node *n = cur(e, o, c);
	return n ? found(e, target, c, node_next(n), NULL) : 0;
}

static jlong item_by_name(JNIEnv *e, jobject o, int c, jstring s)
{
	node *p = parent_node(e, o, c);
	char *name = p ? need_name(e, s, c) : NULL;
	jlong r = name ? found(e, o, c, node_find(p, cls[c].kind, name), name) : 0;
	free(name);
	return r;
}

static jlong item_default(JNIEnv *e, jobject o, int c)
{
	node *p = parent_node(e, o, c);
	if (p && c == C_DS)
		p = p->rep->global;
	return p ? found(e, o, c, node_first(p, cls[c].kind), NULL) : 0;
}

static jboolean item_is_default(JNIEnv *e, jobject o, int c)
{
	node *n = cur(e, o, c);
	return n && node_first(n->parent, n->kind) == n && (c != C_DS || n->parent == n->rep->global);
}

static jstring get_s(JNIEnv *e, jobject o, int c, const char *key)
{
	LOCK;
	node *n = cur(e, o, c);
	jstring r = n ? mkstr(e, key ? prop_get(n, key) : n->name) : NULL;
	UNLOCK;
	return r;
}

static void set_s(JNIEnv *e, jobject o, int c, const char *key, jstring v)
{
	LOCK;
	node *n = cur(e, o, c);
	char *s = jstr(e, v);
	if (n && key)
		prop_set(n, key, s);
	else if (n && s == NULL)
		throw_err(e, ERR_STANDIN, "A name is needed", cls[c].kind);
	else if (n && node_find(n->parent, n->kind, s) && strcmp(n->name, s) != 0)
		throw_err(e, ERR_STANDIN, "The name is already in use", s);
	else if (n) {
		free(n->name);
		n->name = strdup(s);
		n->rep->modified = 1;
	}
	free(s);
	UNLOCK;
}

static long long get_i(JNIEnv *e, jobject o, int c, const char *key)
{
	LOCK;
	node *n = cur(e, o, c);
	long long r = n ? atoll(prop_get(n, key)) : 0;
	UNLOCK;
	return r;
}

static void set_i(JNIEnv *e, jobject o, int c, const char *key, long long v)
{
	char buf[32];
	LOCK;
	node *n = cur(e, o, c);
	snprintf(buf, sizeof buf, "%lld", v);
	if (n)
		prop_set(n, key, buf);
	UNLOCK;
}

static jlong count_self(JNIEnv *e, jobject o, int c, const char *kind)
{
	LOCK;
	node *n = cur(e, o, c);
	jlong r = n ? node_count(n, kind) : 0;
	UNLOCK;
	return r;
}

#define FN(T, CLS, M) JNIEXPORT T JNICALL Java_com_milerio_TFORMer_##CLS##_TFormerRep_1##M
#define LOCKED(T, expr) { LOCK; T r_ = (expr); UNLOCK; return r_; }

#define ITEM_BASE(CLS, K, C) \
FN(jlong, CLS, K##_1Allocate)(JNIEnv *e, jobject o) { return (jlong) (intptr_t) calloc(1, sizeof(hitem)); } \
FN(void, CLS, K##_1Free)(JNIEnv *e, jobject o) { LOCK; free(self(e, o, C)); UNLOCK; } \
FN(void, CLS, K##_1New)(JNIEnv *e, jobject o, jstring s) { LOCK; item_new(e, o, C, s); UNLOCK; } \
FN(void, CLS, K##_1Remove)(JNIEnv *e, jobject o) { LOCK; item_remove(e, o, C); UNLOCK; } \
FN(jlong, CLS, K##_1FetchFirst)(JNIEnv *e, jobject o) LOCKED(jlong, item_first(e, o, C)) \
FN(jlong, CLS, K##_1FetchNext)(JNIEnv *e, jobject o, jobject t) LOCKED(jlong, item_next(e, o, C, t)) \
FN(jlong, CLS, K##_1FetchByName)(JNIEnv *e, jobject o, jstring s) LOCKED(jlong, item_by_name(e, o, C, s))

#define GETS(CLS, M, C, KEY) FN(jstring, CLS, M)(JNIEnv *e, jobject o) { return get_s(e, o, C, KEY); }
#define SETS(CLS, M, C, KEY) FN(void, CLS, M)(JNIEnv *e, jobject o, jstring v) { set_s(e, o, C, KEY, v); }
#define GETI(CLS, M, C, KEY, T) FN(T, CLS, M)(JNIEnv *e, jobject o) { return (T) get_i(e, o, C, KEY); }
#define SETI(CLS, M, C, KEY, T) FN(void, CLS, M)(JNIEnv *e, jobject o, T v) { set_i(e, o, C, KEY, v); }
#define SPROP(CLS, K, C, NAME, KEY) GETS(CLS, K##_1Get##NAME, C, KEY) SETS(CLS, K##_1Set##NAME, C, KEY)
#define IPROP(CLS, K, C, NAME, KEY, T) GETI(CLS, K##_1Get##NAME, C, KEY, T) SETI(CLS, K##_1Set##NAME, C, KEY, T)

/* ---- repository ---- */

#define REP(e, o) open_repo(e, call_long(e, o, "getRepHandle"))

static char *absolute(const char *f)
{
	char cwd[PATH_MAX];
	return resolve_path(getcwd(cwd, sizeof cwd) ? cwd : NULL, f);
}

FN(jlong, JNITFormerRep, New)(JNIEnv *e, jobject o, jstring file)
{
	char *f = jstr(e, file);
	if (f == NULL) {
		throw_err(e, ERR_STANDIN, "A repository file name is needed", NULL);
		return 0;
	}
	char *a = absolute(f);
	repo *r = repo_new(a);
	free(f);
	free(a);
	return (jlong) (intptr_t) r;
}

FN(jlong, JNITFormerRep, Connect)(JNIEnv *e, jobject o, jstring file, jboolean readOnly)
{
	char *f = jstr(e, file), *err = "A repository file name is needed";
	char *a = f ? absolute(f) : NULL;
	repo *r = a ? repo_load(a, &err) : NULL;
	if (r == NULL)
		throw_err(e, ERR_STANDIN, err, f);
	else
		r->readonly = readOnly;
	free(f);
	free(a);
	return (jlong) (intptr_t) r;
}

static int save_to(JNIEnv *e, repo *r, const char *file)
{
	if (repo_save(r, file) != 0) {
		throw_err(e, ERR_STANDIN, "Cannot write the repository file", file);
		return -1;
	}
	return 0;
}

FN(void, JNITFormerRep, Close)(JNIEnv *e, jobject o, jboolean withChanges)
{
	LOCK;
	repo *r = REP(e, o);
	if (r && withChanges && r->modified && !r->readonly)
		save_to(e, r, r->path);
	/* the tree stays allocated: the handles of its items may still be freed later */
	if (r)
		r->closed = 1;
	UNLOCK;
}

FN(void, JNITFormerRep, Save)(JNIEnv *e, jobject o, jstring file)
{
	LOCK;
	repo *r = REP(e, o);
	char *f = jstr(e, file);
	if (r && save_to(e, r, f ? f : r->path) == 0)
		r->modified = 0;
	free(f);
	UNLOCK;
}

#define REP_GET(T, M, expr) FN(T, JNITFormerRep, M)(JNIEnv *e, jobject o) \
	{ LOCK; repo *r = REP(e, o); T v = r ? (T) (expr) : 0; UNLOCK; return v; }

REP_GET(jboolean, IsReadOnly, r->readonly)
REP_GET(jboolean, IsModified, r->modified)
REP_GET(jint, GetVersionMajor, r->major)
REP_GET(jint, GetVersionMinor, r->minor)
REP_GET(jint, GetBuildNumber, r->build)
REP_GET(jstring, GetDescription, mkstr(e, prop_get(&r->root, "description")))
REP_GET(jstring, GetComment, mkstr(e, prop_get(&r->root, "comment")))
REP_GET(jstring, GetFullPath, mkstr(e, r->path))
REP_GET(jint, Printers_1Count, node_count(&r->root, "printer"))
REP_GET(jint, Projects_1Count, node_count(&r->root, "project"))

FN(void, JNITFormerRep, SetModified)(JNIEnv *e, jobject o, jboolean m)
{
	LOCK;
	repo *r = REP(e, o);
	if (r)
		r->modified = m;
	UNLOCK;
}

static void rep_set(JNIEnv *e, jobject o, const char *key, jstring v)
{
	LOCK;
	repo *r = REP(e, o);
	char *s = jstr(e, v);
	if (r)
		prop_set(&r->root, key, s);
	free(s);
	UNLOCK;
}

FN(void, JNITFormerRep, SetDescription)(JNIEnv *e, jobject o, jstring v) { rep_set(e, o, "description", v); }
FN(void, JNITFormerRep, SetComment)(JNIEnv *e, jobject o, jstring v) { rep_set(e, o, "comment", v); }

/* ---- projects ---- */

ITEM_BASE(JNITFormerProject, Project, C_PROJ)
SPROP(JNITFormerProject, Project, C_PROJ, Name, NULL)
SPROP(JNITFormerProject, Project, C_PROJ, Description, "description")
SPROP(JNITFormerProject, Project, C_PROJ, Comment, "comment")

FN(jlong, JNITFormerProject, Project_1FetchGlobal)(JNIEnv *e, jobject o)
{
	LOCK;
	node *p = parent_node(e, o, C_PROJ);
	jlong r = p ? found(e, o, C_PROJ, p->rep->global, NULL) : 0;
	UNLOCK;
	return r;
}

FN(jstring, JNITFormerProject, Project_1GetDefaultDirectory)(JNIEnv *e, jobject o)
{
	LOCK;
	node *n = cur(e, o, C_PROJ);
	char *d = n ? dir_of(n->rep->path) : NULL;
	jstring r = n ? mkstr(e, d) : NULL;
	free(d);
	UNLOCK;
	return r;
}

FN(jint, JNITFormerProject, Variables_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_PROJ, "variable"); }
FN(jint, JNITFormerProject, Forms_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_PROJ, "form"); }
FN(jlong, JNITFormerProject, DataSources_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_PROJ, "datasource"); }

/* ---- forms ---- */

ITEM_BASE(JNITFormerForm, Form, C_FORM)
SPROP(JNITFormerForm, Form, C_FORM, Name, NULL)
SPROP(JNITFormerForm, Form, C_FORM, Description, "description")
SPROP(JNITFormerForm, Form, C_FORM, Comment, "comment")
SPROP(JNITFormerForm, Form, C_FORM, FileName, "filename")

/* ---- variables (data fields) ---- */

ITEM_BASE(JNITFormerVar, Variable, C_VAR)
SPROP(JNITFormerVar, Variable, C_VAR, Name, NULL)
SPROP(JNITFormerVar, Variable, C_VAR, Description, "description")
SPROP(JNITFormerVar, Variable, C_VAR, Caption, "caption")
SPROP(JNITFormerVar, Variable, C_VAR, DisplayOrder, "displayorder")
IPROP(JNITFormerVar, Variable, C_VAR, DataFieldType, "datafieldtype", jint)
IPROP(JNITFormerVar, Variable, C_VAR, Criteria, "criteria", jboolean)
SPROP(JNITFormerVar, Variable, C_VAR, DefaultValue, "defaultvalue")
IPROP(JNITFormerVar, Variable, C_VAR, CriteriaColumn, "criteriacolumn", jint)
SPROP(JNITFormerVar, Variable, C_VAR, CriteriaFormat, "criteriaformat")
SPROP(JNITFormerVar, Variable, C_VAR, ValidationRule, "validationrule")
SPROP(JNITFormerVar, Variable, C_VAR, ValidationMsg, "validationmsg")
SPROP(JNITFormerVar, Variable, C_VAR, Comment, "comment")

/* All properties of the variable as one XML element. */
FN(jstring, JNITFormerVar, Variable_1GetDetails)(JNIEnv *e, jobject o, jint format)
{
	LOCK;
	node *n = cur(e, o, C_VAR);
	jstring r = NULL;
	if (n) {
		xmlNodePtr x = xmlNewNode(NULL, BAD_CAST "DataField");
		xmlSetProp(x, BAD_CAST "name", BAD_CAST n->name);
		for (prop *p = n->props; p; p = p->next)
			xmlSetProp(x, BAD_CAST p->key, BAD_CAST p->val);
		xmlBufferPtr b = xmlBufferCreate();
		xmlNodeDump(b, NULL, x, 0, 0);
		r = mkstr(e, (const char *) xmlBufferContent(b));
		xmlBufferFree(b);
		xmlFreeNode(x);
	}
	UNLOCK;
	return r;
}

/* ---- data sources ---- */

ITEM_BASE(JNITFormerDS, DataSource, C_DS)
SPROP(JNITFormerDS, DataSource, C_DS, Name, NULL)
SPROP(JNITFormerDS, DataSource, C_DS, Description, "description")
SPROP(JNITFormerDS, DataSource, C_DS, Comment, "comment")
IPROP(JNITFormerDS, DataSource, C_DS, Type_1Native, "type", jint)
SPROP(JNITFormerDS, DataSource, C_DS, DSN, "dsn")
SPROP(JNITFormerDS, DataSource, C_DS, User, "user")
SPROP(JNITFormerDS, DataSource, C_DS, Pwd, "pwd")
SPROP(JNITFormerDS, DataSource, C_DS, Select, "select")
IPROP(JNITFormerDS, DataSource, C_DS, EscapeSequences, "escapesequences", jboolean)
SPROP(JNITFormerDS, DataSource, C_DS, CopyColumnName, "copycolumn")
SPROP(JNITFormerDS, DataSource, C_DS, File, "file")
SPROP(JNITFormerDS, DataSource, C_DS, FieldSeparator, "fieldseparator")
SPROP(JNITFormerDS, DataSource, C_DS, TextSeparator, "textseparator")
SPROP(JNITFormerDS, DataSource, C_DS, XsltFile, "xslt")
GETI(JNITFormerDS, DataSource_1HasColumnNames, C_DS, "columnnames", jboolean)
SETI(JNITFormerDS, DataSource_1SetColumnNames, C_DS, "columnnames", jboolean)

FN(jlong, JNITFormerDS, DataSource_1FetchDefault)(JNIEnv *e, jobject o) LOCKED(jlong, item_default(e, o, C_DS))
FN(jboolean, JNITFormerDS, DataSource_1IsDefaultDataSource)(JNIEnv *e, jobject o) LOCKED(jboolean, item_is_default(e, o, C_DS))
FN(jlong, JNITFormerDS, DSComputedFields_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_DS, "computedfield"); }
FN(jlong, JNITFormerDS, DSFieldMappings_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_DS, "fieldmapping"); }
FN(jlong, JNITFormerDS, DSParameters_1Count)(JNIEnv *e, jobject o) { return count_self(e, o, C_DS, "parameter"); }

/* ---- computed fields, field mappings, parameters ---- */

ITEM_BASE(JNITFormerDSComputedField, DSComputedField, C_CF)
SPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Name, NULL)
IPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Aggregation_1Native, "aggregation", jint)
IPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Order, "order", jlong)
SPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Expression, "expression")
SPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Filter, "filter")
SPROP(JNITFormerDSComputedField, DSComputedField, C_CF, Comment, "comment")

/* A field mapping's name is its data field name. */
ITEM_BASE(JNITFormerDSFieldMapping, DSFieldMapping, C_FM)
SPROP(JNITFormerDSFieldMapping, DSFieldMapping, C_FM, DataFieldName, NULL)
SPROP(JNITFormerDSFieldMapping, DSFieldMapping, C_FM, SourceFieldName, "source")

ITEM_BASE(JNITFormerDSParameter, DSParameter, C_PAR)
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, Name, NULL)
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, Comment, "comment")
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, Description, "description")
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, DefValue, "defvalue")
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, Caption, "caption")
SPROP(JNITFormerDSParameter, DSParameter, C_PAR, DisplayOrder, "displayorder")

/* ---- printers ---- */

ITEM_BASE(JNITFormerPrinter, Printer, C_PRN)
SPROP(JNITFormerPrinter, Printer, C_PRN, Name, NULL)
SPROP(JNITFormerPrinter, Printer, C_PRN, Comment, "comment")
SPROP(JNITFormerPrinter, Printer, C_PRN, DeviceName, "devicename")
IPROP(JNITFormerPrinter, Printer, C_PRN, DeviceType, "devicetype", jint)

FN(jlong, JNITFormerPrinter, Printer_1FetchDefault)(JNIEnv *e, jobject o) LOCKED(jlong, item_default(e, o, C_PRN))
FN(jboolean, JNITFormerPrinter, Printer_1IsDefaultPrinter)(JNIEnv *e, jobject o) LOCKED(jboolean, item_is_default(e, o, C_PRN))

/* ---- print settings (job tray controls) ---- */

ITEM_BASE(JNITFormerJobTrayControl, PrintSettings, C_PS)
SPROP(JNITFormerJobTrayControl, PrintSettings, C_PS, Name, NULL)
SPROP(JNITFormerJobTrayControl, PrintSettings, C_PS, Description, "description")
SPROP(JNITFormerJobTrayControl, PrintSettings, C_PS, Comment, "comment")

FN(jlong, JNITFormerJobTrayControl, PrintSettings_1FetchDefault)(JNIEnv *e, jobject o) LOCKED(jlong, item_default(e, o, C_PS))
FN(jboolean, JNITFormerJobTrayControl, PrintSettings_1IsDefault)(JNIEnv *e, jobject o) LOCKED(jboolean, item_is_default(e, o, C_PS))

FN(jint, JNITFormerJobTrayControl, PrintSettings_1Count)(JNIEnv *e, jobject o)
{
	LOCK;
	node *p = parent_node(e, o, C_PS);
	jint r = p ? node_count(p, "printsettings") : 0;
	UNLOCK;
	return r;
}

FN(void, JNITFormerJobTrayControl, PrintSettings_1SetTray)(JNIEnv *e, jobject o, jlong tray, jstring v)
{
	char key[32];
	snprintf(key, sizeof key, "tray.%lld", (long long) tray);
	set_s(e, o, C_PS, key, v);
}

FN(jstring, JNITFormerJobTrayControl, PrintSettings_1GetTray)(JNIEnv *e, jobject o, jlong tray)
{
	char key[32];
	snprintf(key, sizeof key, "tray.%lld", (long long) tray);
	return get_s(e, o, C_PS, key);
}

FN(jlong, JNITFormerJobTrayControl, PrintSettings_1GetMaxTrayNumber)(JNIEnv *e, jobject o)
{
	LOCK;
	node *n = cur(e, o, C_PS);
	jlong max = 0;
	for (prop *p = n ? n->props : NULL; p; p = p->next)
		if (strncmp(p->key, "tray.", 5) == 0 && atoll(p->key + 5) > max)
			max = atoll(p->key + 5);
	UNLOCK;
	return max;
}
