/*
 * Stand-in for the SFPConnect driver library and the target board behind it. The real library
 * drives the vendor's programming adapters; this one only keeps the connection state that
 * SPCFlasherConnectDll's calls expect, so the Java side can run without the hardware.
 * GetInterfacesList reads the attached interfaces, one a line, from the file that the
 * environment variable SFP_INTERFACES names.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define S_OK                       0
#define E_TARGET_NOT_CONNECTED     0x1002
#define E_TARGET_ALREADY_CONNECTED 0x1003
#define E_IMAGE_LOAD_ERROR         0x1105
#define E_INVALID_ARGUMENT         0x110A

/* Mirrors ConnectionInfo field by field, in the Java declaration order. */
typedef struct {
	int   cbSize;
	char *strInterface;
	int   NInterfaces;
	int   uiChannel;
	char *strDevice;
	char *strPWD;
	int   BAFOptionBit;
	char *strExtFreq;
	char *strSpeed;
	int   nAutoBaudrate;
	int   nTxFast;
	int   nAlternateTx;
	int   nKLine;
	int   nASCCAN;
	char *strHexFileName;
	int   StartAddress;
	int   EndAddress;
	int   returnValue;
	int   bConnected;
	char *strFlashSize;
	int   FlashStartAddress;
	int   FlashEndAddress;
	int   RAMStartAddress;
	int   RAMSize;
	void (*progressCallback)(int stage, int nPercent);
	void (*eventCallback)(int nEventType, int nValue);
	void *hProgramThread;
	void *hProgramThreadRunning;
} ConnectionInfo;

static char *interfacesList;

/* Stores the result in returnValue; a structure of another size is refused first. */
static int answer(ConnectionInfo *ci, int needsConnection)
{
	if (ci->cbSize != sizeof(ConnectionInfo))
		return ci->returnValue = E_INVALID_ARGUMENT;
	if (needsConnection && !ci->bConnected)
		return ci->returnValue = E_TARGET_NOT_CONNECTED;
	return ci->returnValue = S_OK;
}

static int canOpen(const char *path, const char *mode)
{
	FILE *f = path ? fopen(path, mode) : NULL;
	if (!f)
		return 0;
	fclose(f);
	return 1;
}

int GetInterfacesList(char **InterfacesList)
{
	const char *path = getenv("SFP_INTERFACES");
	FILE *f = path ? fopen(path, "r") : NULL;
	char line[256];
	int count = 0;
	size_t used = 0;

	free(interfacesList);
	interfacesList = calloc(1, 1);
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = '\0';
		if (line[0] == '\0')
			continue;
		interfacesList = realloc(interfacesList, used + strlen(line) + 2);
		used += sprintf(interfacesList + used, "%s|", line);
		count++;
	}
	if (f)
		fclose(f);
	*InterfacesList = interfacesList;
	return count;
}

int LoadPlugin(ConnectionInfo *ci, int uiPlugin, int uiDrvIdx, unsigned char *pData)
{
	if (answer(ci, 0) != S_OK)
		return ci->returnValue;
	if (ci->bConnected)
		return ci->returnValue = E_TARGET_ALREADY_CONNECTED;
	ci->bConnected = 1;
	return S_OK;
}

int Disconnect(ConnectionInfo *ci)
{
	if (answer(ci, 1) == S_OK)
		ci->bConnected = 0;
	return ci->returnValue;
}

int Erase(ConnectionInfo *ci)
{
	if (answer(ci, 1) == S_OK && ci->progressCallback)
		ci->progressCallback(0, 100);
	return ci->returnValue;
}

int BlankCheck(int *uiAddresses, int *uiSize, ConnectionInfo *ci)
{
	return answer(ci, 1);
}

int ParseHexFile(int HexFileParseFormat, int overwriteAddresses, int uiFlags, const char *pSRecord,
		int *StartAddress, int *EndAddress, int *uiHexFileList, void **HexDataFile)
{
	return canOpen(pSRecord, "r") ? S_OK : E_IMAGE_LOAD_ERROR;
}

int ParseHexFile_FlashBlock(int uiFlashBlock, int uiFlags, const char *pSRecord, int *pStartAddress,
		int *pEndAddress, void **pSPCFlasherHex)
{
	return canOpen(pSRecord, "r") ? S_OK : E_IMAGE_LOAD_ERROR;
}

void CleanImage(void *pData)
{
	free(pData);
}

int ProgramBinary(ConnectionInfo *ci, int *uiAddressData)
{
	return answer(ci, 1);
}

int ReadMemory(ConnectionInfo *ci, char **sRecord)
{
	if (answer(ci, 1) == S_OK)
		*sRecord = "";
	return ci->returnValue;
}

int Binary2HexOpen(const char *pSRecord)
{
	return canOpen(pSRecord, "w") ? S_OK : E_IMAGE_LOAD_ERROR;
}

int Binary2HexAddPart(ConnectionInfo *ci, int *pData)
{
	return answer(ci, 1);
}

int Binary2HexClose(const char *pSRecord)
{
	return S_OK;
}
