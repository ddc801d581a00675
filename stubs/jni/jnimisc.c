/*
 * Stand-in for libjnimisc, the board's hardware library behind com.brinorix.hw.HWLib, which only
 * the box firmware has. Custom-info slots 0-9 are files in $JNIMISC_DIR (else /tmp/jnimisc); the
 * board ID is this machine's /etc/machine-id; translate XORs the bytes with the board ID.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>

#define MAX_SLOT 9
#define FALLBACK_BOARD_ID "jnimisc-board-id"

static const char *slot_dir(void)
{
	const char *dir = getenv("JNIMISC_DIR");
	return (dir != NULL && dir[0] != '\0') ? dir : "/tmp/jnimisc";
}

/* Puts the file name of a slot into buf; -1 for a slot out of range or too long a name. */
static int slot_path(jint index, char *buf, size_t size)
{
	int n;

	if (index < 0 || index > MAX_SLOT)
		return -1;
	n = snprintf(buf, size, "%s/slot%d", slot_dir(), (int)index);
	return (n < 0 || (size_t)n >= size) ? -1 : 0;
}

/* Makes the folder and its parents; 0 when it exists afterwards. */
static int make_dirs(const char *dir)
{
	char path[4096];
	size_t i, len = strlen(dir);

	if (len == 0 || len >= sizeof(path))
		return -1;
	memcpy(path, dir, len + 1);
	for (i = 1; i <= len; i++) {
		if (path[i] == '/' || path[i] == '\0') {
			char c = path[i];
			path[i] = '\0';
			if (mkdir(path, 0755) != 0 && errno != EEXIST)
				return -1;
			path[i] = c;
		}
	}
	return 0;
}

/* Reads a whole file into a new buffer (free it); NULL when it cannot be read. */
static unsigned char *read_all(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf, *bigger;
	size_t cap = 256, n;

	if (f == NULL)
		return NULL;
	buf = malloc(cap);
	*len = 0;
	while (buf != NULL) {
		n = fread(buf + *len, 1, cap - *len, f);
		*len += n;
		if (*len < cap)
			break;
		cap *= 2;
		bigger = realloc(buf, cap);
		if (bigger == NULL) {
			free(buf);
			buf = NULL;
		} else {
			buf = bigger;
		}
	}
	if (buf != NULL && ferror(f)) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

/* The board ID: /etc/machine-id without trailing white space, or a fixed one if unreadable. */
static unsigned char *board_id(size_t *len)
{
	unsigned char *id = read_all("/etc/machine-id", len);

	while (id != NULL && *len > 0 && (id[*len - 1] == '\n' || id[*len - 1] == '\r'
			|| id[*len - 1] == ' ' || id[*len - 1] == '\t'))
		(*len)--;
	if (id == NULL || *len == 0) {
		free(id);
		*len = strlen(FALLBACK_BOARD_ID);
		id = malloc(*len);
		if (id != NULL)
			memcpy(id, FALLBACK_BOARD_ID, *len);
	}
	return id;
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *data, size_t len)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize)len);

	if (array != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, array, 0, (jsize)len, (const jbyte *)data);
	return array;
}

JNIEXPORT jbyteArray JNICALL Java_com_brinorix_hw_HWLib_ngetBoardID(JNIEnv *env, jobject self)
{
	size_t len;
	unsigned char *id = board_id(&len);
	jbyteArray result;

	(void)self;
	if (id == NULL)
		return NULL;
	result = to_java(env, id, len);
	free(id);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_brinorix_hw_HWLib_ntranslate(JNIEnv *env, jobject self,
		jbyteArray message)
{
	size_t len, idlen, i;
	unsigned char *data, *id;
	jbyteArray result = NULL;

	(void)self;
	if (message == NULL)
		return NULL;
	len = (size_t)(*env)->GetArrayLength(env, message);
	data = malloc(len > 0 ? len : 1);
	id = board_id(&idlen);
	if (data != NULL && id != NULL) {
		(*env)->GetByteArrayRegion(env, message, 0, (jsize)len, (jbyte *)data);
		for (i = 0; i < len; i++)
			data[i] ^= id[i % idlen];
		result = to_java(env, data, len);
	}
	free(data);
	free(id);
	return result;
}

/* A slot that was never set (or cannot be read) gives null. */
JNIEXPORT jbyteArray JNICALL Java_com_brinorix_hw_HWLib_ngetCustomInfo(JNIEnv *env, jobject self,
		jint index)
{
	char path[4096];
	size_t len;
	unsigned char *data;
	jbyteArray result;

	(void)self;
	if (slot_path(index, path, sizeof(path)) != 0)
		return NULL;
	data = read_all(path, &len);
	if (data == NULL)
		return NULL;
	result = to_java(env, data, len);
	free(data);
	return result;
}

/* Replaces the slot's bytes (null stores an empty slot); false when it cannot be written. */
JNIEXPORT jboolean JNICALL Java_com_brinorix_hw_HWLib_nsetCustomInfo(JNIEnv *env, jobject self,
		jint index, jbyteArray info)
{
	char path[4096];
	size_t len = 0;
	jbyte *data = NULL;
	FILE *f;
	int ok;

	(void)self;
	if (slot_path(index, path, sizeof(path)) != 0 || make_dirs(slot_dir()) != 0)
		return JNI_FALSE;
	if (info != NULL) {
		len = (size_t)(*env)->GetArrayLength(env, info);
		data = (*env)->GetByteArrayElements(env, info, NULL);
		if (data == NULL)
			return JNI_FALSE;
	}
	f = fopen(path, "wb");
	ok = f != NULL && (len == 0 || fwrite(data, 1, len, f) == len);
	if (f != NULL && fclose(f) != 0)
		ok = 0;
	if (data != NULL)
		(*env)->ReleaseByteArrayElements(env, info, data, JNI_ABORT);
	return ok ? JNI_TRUE : JNI_FALSE;
}
