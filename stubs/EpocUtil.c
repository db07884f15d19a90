/*
 * Stand-in for the EPOC device's native EpocUtil library, which can't be had
 * here. It lets de.bellavex.epocutil.EpocUtil run its EPOC branch on Linux
 * (java -Dos.name=EPOC -Djava.library.path=target ...): the device's window
 * groups are a list in memory, applications are Linux processes.
 *
 * At load the list holds a group for each caption in EPOC_WINDOW_GROUPS
 * (comma-separated, the first in front), else one group "STDOUT", the
 * terminal the program was started from.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>

#define MAX_GROUPS 64
#define NAME_LENGTH 256
#define WG_NAME_OFFSET 12
#define KErrNotFound (-1)
#define CMD_BACKGROUND 3

extern char **environ;

/* A window group; its name is a 12-character header, the caption and a '\0'. */
typedef struct {
	int id;
	int pid;
	int length;
	jchar name[NAME_LENGTH];
} Group;

/* The z-order, front first. */
static Group groups[MAX_GROUPS];
static int count = 0;
static int nextId = 1;

static void addGroup(const char *caption, int pid, int front) {
	char header[WG_NAME_OFFSET + 1];
	Group *g;
	int i;
	if (count == MAX_GROUPS)
		return;
	if (front) {
		memmove(groups + 1, groups, count * sizeof(Group));
		g = groups;
	} else {
		g = groups + count;
	}
	count++;
	g->id = nextId++;
	g->pid = pid;
	sprintf(header, "%011d", g->id);
	for (i = 0; i < WG_NAME_OFFSET - 1; i++)
		g->name[i] = header[i];
	g->name[i++] = 0;
	while (*caption && i < NAME_LENGTH - 1)
		g->name[i++] = (unsigned char) *caption++;
	g->name[i++] = 0;
	g->length = i;
}

static int indexOf(int wg) {
	int i;
	for (i = 0; i < count; i++)
		if (groups[i].id == wg)
			return i;
	return -1;
}

static const char *fileName(const char *path) {
	const char *s = strrchr(path, '/');
	return s ? s + 1 : path;
}

static void setReason(JNIEnv *env, jclass cls, int reason) {
	(*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "reason", "I"), reason);
}

/* Does match, where '*' stands for any run of characters, match the beginning of s? */
static int matches(const jchar *match, int mlen, const jchar *s, int slen) {
	int i;
	if (mlen == 0)
		return 1;
	if (*match == '*') {
		for (i = 0; i <= slen; i++)
			if (matches(match + 1, mlen - 1, s + i, slen - i))
				return 1;
		return 0;
	}
	return slen > 0 && *match == *s && matches(match + 1, mlen - 1, s + 1, slen - 1);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	char *list = getenv("EPOC_WINDOW_GROUPS");
	char *copy, *caption;
	if (list == NULL) {
		addGroup("STDOUT", 0, 0);
	} else {
		copy = strdup(list);
		for (caption = strtok(copy, ","); caption; caption = strtok(NULL, ","))
			addGroup(caption, 0, 0);
		free(copy);
	}
	return JNI_VERSION_1_2;
}

JNIEXPORT void JNICALL Java_de_bellavex_epocutil_EpocUtil_eCleanup(JNIEnv *env, jclass cls) {
	count = 0;
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eDisplayTaskList(JNIEnv *env, jclass cls) {
	int i, j;
	for (i = 0; i < count; i++) {
		for (j = WG_NAME_OFFSET; j < groups[i].length && groups[i].name[j]; j++)
			putchar(groups[i].name[j]);
		putchar('\n');
	}
	fflush(stdout);
	return 0;
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eStartApp(JNIEnv *env, jclass cls,
		jstring program, jstring args, jstring idFile, jint flags) {
	const char *prog = (*env)->GetStringUTFChars(env, program, NULL);
	const char *arg = args ? (*env)->GetStringUTFChars(env, args, NULL) : NULL;
	char *argv[3];
	pid_t pid;
	argv[0] = (char *) prog;
	argv[1] = (char *) arg;
	argv[2] = NULL;
	if (posix_spawnp(&pid, prog, NULL, NULL, argv, environ) != 0) {
		setReason(env, cls, KErrNotFound);
		pid = 0;
	} else {
		addGroup(fileName(prog), pid, flags != CMD_BACKGROUND);
	}
	if (arg)
		(*env)->ReleaseStringUTFChars(env, args, arg);
	(*env)->ReleaseStringUTFChars(env, program, prog);
	return pid;
}

JNIEXPORT void JNICALL Java_de_bellavex_epocutil_EpocUtil_eOpenDocument(JNIEnv *env, jclass cls,
		jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	struct stat st;
	if (stat(p, &st) == 0)
		addGroup(fileName(p), 0, 1);
	else
		setReason(env, cls, KErrNotFound);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eWaitThread(JNIEnv *env, jclass cls,
		jint pid) {
	int status, i;
	if (waitpid(pid, &status, 0) != pid)
		return -1;
	for (i = count - 1; i >= 0; i--) {
		if (groups[i].pid == pid) {
			memmove(groups + i, groups + i + 1, (count - i - 1) * sizeof(Group));
			count--;
		}
	}
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eWindowGroupByThread(JNIEnv *env,
		jclass cls, jint last, jint pid) {
	int i, found = -1;
	for (i = 0; i < count; i++)
		if (groups[i].pid == pid && groups[i].id > last && (found < 0 || groups[i].id < found))
			found = groups[i].id;
	return found;
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eWindowGroupByName(JNIEnv *env,
		jclass cls, jint last, jstring match, jint offset) {
	const jchar *m = (*env)->GetStringChars(env, match, NULL);
	int mlen = (*env)->GetStringLength(env, match);
	int i, found = -1;
	for (i = 0; i < count; i++) {
		Group *g = groups + i;
		if (g->id > last && (found < 0 || g->id < found) && offset <= g->length
				&& matches(m, mlen, g->name + offset, g->length - offset))
			found = g->id;
	}
	(*env)->ReleaseStringChars(env, match, m);
	return found;
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eWindowGroupWithFocus(JNIEnv *env,
		jclass cls) {
	return count > 0 ? groups[0].id : -1;
}

JNIEXPORT jstring JNICALL Java_de_bellavex_epocutil_EpocUtil_eGetWindowGroupName(JNIEnv *env,
		jclass cls, jint wg) {
	int i = indexOf(wg);
	return i < 0 ? NULL : (*env)->NewString(env, groups[i].name, groups[i].length);
}

JNIEXPORT jint JNICALL Java_de_bellavex_epocutil_EpocUtil_eSetWindowGroupPosition(JNIEnv *env,
		jclass cls, jint wg, jint pos) {
	int i = indexOf(wg);
	Group g;
	if (i < 0)
		return -1;
	g = groups[i];
	memmove(groups + i, groups + i + 1, (count - i - 1) * sizeof(Group));
	if (pos < 0 || pos > count - 1)
		pos = count - 1;
	memmove(groups + pos + 1, groups + pos, (count - 1 - pos) * sizeof(Group));
	groups[pos] = g;
	return 0;
}
