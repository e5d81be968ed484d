/*
 * Stand-in for Sybase's CommonUtilDll.dll (the Windows library is not available here): the JNI
 * function CommonUtilDll.getBinaryBitSize reads a Windows executable's PE header and answers
 * 32 (PE32) or 64 (PE32+), or -1 for a file that is not a Windows executable. The stubs build
 * compiles it with gcc into target/classes/CommonUtilDll.dll, the resource name the code loads.
 */
#include <jni.h>
#include <stdio.h>

static unsigned long little_endian(const unsigned char *p, int n)
{
    unsigned long v = 0;
    while (n-- > 0)
        v = (v << 8) | p[n];
    return v;
}

JNIEXPORT jint JNICALL Java_com_sybase_ia_CommonUtilDll_getBinaryBitSize(JNIEnv *env, jclass cls, jstring binfile)
{
    const char *path = (*env)->GetStringUTFChars(env, binfile, NULL);
    FILE *f = path ? fopen(path, "rb") : NULL;
    unsigned char buf[26];
    jint bits = -1;

    if (f != NULL) {
        /* DOS header: "MZ", and at 0x3C the offset of the PE signature */
        if (fread(buf, 1, 2, f) == 2 && buf[0] == 'M' && buf[1] == 'Z'
                && fseek(f, 0x3C, SEEK_SET) == 0 && fread(buf, 1, 4, f) == 4) {
            long pe = (long) little_endian(buf, 4);
            /* "PE\0\0", the 20-byte COFF header, then the optional header's magic */
            if (fseek(f, pe, SEEK_SET) == 0 && fread(buf, 1, 26, f) == 26
                    && buf[0] == 'P' && buf[1] == 'E' && buf[2] == 0 && buf[3] == 0) {
                unsigned long magic = little_endian(buf + 24, 2);
                if (magic == 0x10b)
                    bits = 32;
                else if (magic == 0x20b)
                    bits = 64;
            }
        }
        fclose(f);
    }
    if (path)
        (*env)->ReleaseStringUTFChars(env, binfile, path);
    return bits;
}
