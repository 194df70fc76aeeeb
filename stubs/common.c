/*
 * STAND-IN for the native reporting engine: errors, strings, and the repository tree with its
 * plain XML file format. See standin.h.
 */
#define _GNU_SOURCE
#include "standin.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libxml/parser.h>
#include <libxml/tree.h>

pthread_mutex_t standin_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

#define REPO_ROOT "standin-repository"

void throw_err(JNIEnv *e, const char *code, const char *msg, const char *info)
{
	if ((*e)->ExceptionCheck(e))
		return;
	jclass c = (*e)->FindClass(e, "com/milerio/TFORMer/TFormerException");
	jmethodID m = (*e)->GetMethodID(e, c, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	jobject x = (*e)->NewObject(e, c, m, mkstr(e, code), mkstr(e, msg), info ? mkstr(e, info) : NULL,
			mkstr(e, "stand-in engine"));
	(*e)->Throw(e, (jthrowable) x);
}

char *xstrdup(const char *s)
{
	return s ? strdup(s) : NULL;
}

char *jstr(JNIEnv *e, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = strdup(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return r;
}

jstring mkstr(JNIEnv *e, const char *s)
{
	return (*e)->NewStringUTF(e, s ? s : "");
}

/* Calls one of the protected handle getters that the Java peers keep for the natives. */
jlong call_long(JNIEnv *e, jobject o, const char *getter)
{
	if (o == NULL || (*e)->ExceptionCheck(e))
		return 0;
	jclass c = (*e)->GetObjectClass(e, o);
	jmethodID m = (*e)->GetMethodID(e, c, getter, "()J");
	jlong h = m ? (*e)->CallLongMethod(e, o, m) : 0;
	return (*e)->ExceptionCheck(e) ? 0 : h;
}

char *dir_of(const char *path)
{
	char *d = strdup(path ? path : "");
	char *s = strrchr(d, '/');
	if (s == NULL)
		strcpy(d, ".");
	else if (s == d)
		d[1] = 0;
	else
		*s = 0;
	return d;
}

/* A relative file name is taken relative to dir. */
char *resolve_path(const char *dir, const char *file)
{
	if (file == NULL || file[0] == '/' || file[0] == 0 || dir == NULL)
		return xstrdup(file);
	char *r = malloc(strlen(dir) + strlen(file) + 2);
	sprintf(r, "%s/%s", dir, file);
	return r;
}

prop *kv_set(prop **list, const char *key, const char *val)
{
	prop **pp = list;
	while (*pp && strcmp((*pp)->key, key) != 0)
		pp = &(*pp)->next;
	if (*pp == NULL) {
		*pp = calloc(1, sizeof(prop));
		(*pp)->key = strdup(key);
	} else
		free((*pp)->val);
	(*pp)->val = strdup(val ? val : "");
	return *pp;
}

const char *kv_get(prop *p, const char *key)
{
	for (; p; p = p->next)
		if (strcmp(p->key, key) == 0)
			return p->val;
	return NULL;
}

void kv_free(prop *p)
{
	while (p) {
		prop *n = p->next;
		free(p->key);
		free(p->val);
		free(p);
		p = n;
	}
}

const char *prop_get(node *n, const char *key)
{
	const char *v = kv_get(n->props, key);
	return v ? v : "";
}

void prop_set(node *n, const char *key, const char *val)
{
	kv_set(&n->props, key, val);
	n->rep->modified = 1;
}

node *node_add(node *parent, const char *kind, const char *name)
{
	node *n = calloc(1, sizeof(node)), **pp = &parent->child;
	n->kind = kind;
	n->name = strdup(name);
	n->parent = parent;
	n->rep = parent->rep;
	while (*pp)
		pp = &(*pp)->next;
	*pp = n;
	if (strcmp(kind, "datasource") == 0) {
		prop_set(n, "fieldseparator", ",");
		prop_set(n, "textseparator", "\"");
		prop_set(n, "columnnames", "1");
	}
	parent->rep->modified = 1;
	return n;
}

node *node_first(node *parent, const char *kind)
{
	node *n = parent->child;
	while (n && strcmp(n->kind, kind) != 0)
		n = n->next;
	return n;
}

node *node_next(node *n)
{
	node *x = n->next;
	while (x && strcmp(x->kind, n->kind) != 0)
		x = x->next;
	return x;
}

node *node_find(node *parent, const char *kind, const char *name)
{
	node *n = node_first(parent, kind);
	while (n && (name == NULL || strcmp(n->name, name) != 0))
		n = node_next(n);
	return n;
}

int node_count(node *parent, const char *kind)
{
	int c = 0;
	for (node *n = node_first(parent, kind); n; n = node_next(n))
		c++;
	return c;
}

/* Takes the item out of its list; handles that still point at it see it as removed. */
void node_unlink(node *n)
{
	node **pp = &n->parent->child;
	while (*pp && *pp != n)
		pp = &(*pp)->next;
	if (*pp)
		*pp = n->next;
	n->next = NULL;
	n->removed = 1;
	n->rep->modified = 1;
}

repo *repo_new(const char *path)
{
	repo *r = calloc(1, sizeof(repo));
	r->root.kind = "repository";
	r->root.name = strdup("");
	r->root.rep = r;
	r->path = xstrdup(path);
	r->major = STANDIN_MAJOR;
	r->minor = STANDIN_MINOR;
	r->build = STANDIN_BUILD;
	r->global = calloc(1, sizeof(node));
	r->global->kind = "project";
	r->global->name = strdup("Global");
	r->global->parent = &r->root;
	r->global->rep = r;
	return r;
}

static void write_node(xmlNodePtr x, node *n)
{
	for (prop *p = n->props; p; p = p->next)
		xmlSetProp(xmlNewTextChild(x, NULL, BAD_CAST "prop", BAD_CAST p->val), BAD_CAST "key", BAD_CAST p->key);
	for (node *c = n->child; c; c = c->next) {
		xmlNodePtr y = xmlNewChild(x, NULL, BAD_CAST "item", NULL);
		xmlSetProp(y, BAD_CAST "kind", BAD_CAST c->kind);
		xmlSetProp(y, BAD_CAST "name", BAD_CAST c->name);
		write_node(y, c);
	}
}

int repo_save(repo *r, const char *file)
{
	char num[16];
	xmlDocPtr d = xmlNewDoc(BAD_CAST "1.0");
	xmlNodePtr x = xmlNewNode(NULL, BAD_CAST REPO_ROOT);
	xmlDocSetRootElement(d, x);
	snprintf(num, sizeof num, "%d", r->major);
	xmlSetProp(x, BAD_CAST "major", BAD_CAST num);
	snprintf(num, sizeof num, "%d", r->minor);
	xmlSetProp(x, BAD_CAST "minor", BAD_CAST num);
	snprintf(num, sizeof num, "%d", r->build);
	xmlSetProp(x, BAD_CAST "build", BAD_CAST num);
	write_node(x, &r->root);
	write_node(xmlNewChild(x, NULL, BAD_CAST "global", NULL), r->global);
	int rc = xmlSaveFormatFileEnc(file, d, "UTF-8", 1);
	xmlFreeDoc(d);
	return rc < 0 ? -1 : 0;
}

static const char *kinds[] = { "project", "form", "variable", "datasource", "computedfield", "fieldmapping",
		"parameter", "printer", "printsettings", NULL };

static int read_node(xmlNodePtr x, node *n)
{
	for (xmlNodePtr c = x->children; c; c = c->next) {
		if (c->type != XML_ELEMENT_NODE)
			continue;
		xmlChar *key = xmlGetProp(c, BAD_CAST "key"), *kind = xmlGetProp(c, BAD_CAST "kind"),
				*name = xmlGetProp(c, BAD_CAST "name"), *val = xmlNodeGetContent(c);
		int ok = 1;
		if (xmlStrcmp(c->name, BAD_CAST "prop") == 0 && key)
			prop_set(n, (char *) key, (char *) val);
		else if (xmlStrcmp(c->name, BAD_CAST "item") == 0 && kind && name) {
			int k = 0;
			while (kinds[k] && strcmp(kinds[k], (char *) kind) != 0)
				k++;
			ok = kinds[k] && read_node(c, node_add(n, kinds[k], (char *) name));
		} else if (xmlStrcmp(c->name, BAD_CAST "global") == 0 && n == &n->rep->root)
			ok = read_node(c, n->rep->global);
		else
			ok = 0;
		xmlFree(key);
		xmlFree(kind);
		xmlFree(name);
		xmlFree(val);
		if (!ok)
			return 0;
	}
	return 1;
}

repo *repo_load(const char *file, char **err)
{
	xmlDocPtr d = file ? xmlReadFile(file, NULL, XML_PARSE_NONET | XML_PARSE_NOBLANKS | XML_PARSE_NOERROR
			| XML_PARSE_NOWARNING) : NULL;
	xmlNodePtr x = d ? xmlDocGetRootElement(d) : NULL;
	if (x == NULL || xmlStrcmp(x->name, BAD_CAST REPO_ROOT) != 0) {
		*err = "Not a repository file of the stand-in engine";
		xmlFreeDoc(d);
		return NULL;
	}
	repo *r = repo_new(file);
	xmlChar *v;
	if ((v = xmlGetProp(x, BAD_CAST "major"))) r->major = atoi((char *) v);
	xmlFree(v);
	if ((v = xmlGetProp(x, BAD_CAST "minor"))) r->minor = atoi((char *) v);
	xmlFree(v);
	if ((v = xmlGetProp(x, BAD_CAST "build"))) r->build = atoi((char *) v);
	xmlFree(v);
	int ok = read_node(x, &r->root);
	xmlFreeDoc(d);
	if (!ok) {
		*err = "Damaged repository file";
		repo_free(r);
		return NULL;
	}
	r->modified = 0;
	return r;
}

static void free_tree(node *n)
{
	while (n->child) {
		node *c = n->child;
		n->child = c->next;
		free_tree(c);
		free(c);
	}
	kv_free(n->props);
	free(n->name);
}

/* Only for repositories that no handle can reach: those the engine reads while printing. */
void repo_free(repo *r)
{
	free_tree(&r->root);
	free_tree(r->global);
	free(r->global);
	free(r->path);
	free(r);
}
