/*
 * STAND-IN for the native reporting engine (libTFORMer9JNI). This is not the real engine: it keeps
 * repositories in a plain XML file of its own and renders no layouts, only a plain text listing of
 * the data. It exists so that the Java library and JTFPrint can run and be tested here.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>

#define ERR_NOT_FOUND "0x8002802B"
#define ERR_VAR_UNKNOWN "0x000010D8"
#define ERR_STANDIN "0xA0040001"

#define STANDIN_MAJOR 9
#define STANDIN_MINOR 0
#define STANDIN_BUILD 1

typedef struct prop { char *key, *val; struct prop *next; } prop;

typedef struct node {
	const char *kind;
	char *name;
	prop *props;
	struct node *child, *next, *parent;	/* children in order of creation */
	struct repo *rep;
	int removed;
} node;

typedef struct repo {
	node root;		/* repository properties; projects, printers and print settings */
	node *global;		/* the global project, kept out of the project list */
	char *path;
	int readonly, modified, closed, major, minor, build;
} repo;

/* One lock guards all shared state of the stand-in; natives and finalizers take it. */
extern pthread_mutex_t standin_lock;
#define LOCK pthread_mutex_lock(&standin_lock)
#define UNLOCK pthread_mutex_unlock(&standin_lock)

void throw_err(JNIEnv *e, const char *code, const char *msg, const char *info);
char *jstr(JNIEnv *e, jstring s);
jstring mkstr(JNIEnv *e, const char *s);
jlong call_long(JNIEnv *e, jobject o, const char *getter);
char *xstrdup(const char *s);
char *dir_of(const char *path);
char *resolve_path(const char *dir, const char *file);

prop *kv_set(prop **list, const char *key, const char *val);
const char *kv_get(prop *list, const char *key);
void kv_free(prop *list);
const char *prop_get(node *n, const char *key);
void prop_set(node *n, const char *key, const char *val);
node *node_add(node *parent, const char *kind, const char *name);
node *node_find(node *parent, const char *kind, const char *name);
node *node_first(node *parent, const char *kind);
node *node_next(node *n);
void node_unlink(node *n);
int node_count(node *parent, const char *kind);

repo *repo_new(const char *path);
repo *repo_load(const char *file, char **err);
int repo_save(repo *r, const char *file);
void repo_free(repo *r);

#endif
