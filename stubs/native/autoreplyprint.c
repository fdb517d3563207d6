/*
 * Stand-in for the native port library autoreplyprint (outside code that cannot be had). It holds
 * only the functions that the JNA binding com.bratatix.autoreplyprint.AutoReplyPrint declares, and
 * does their work for real on this host: TCP, serial and USB printer device ports, the port-closed
 * event, the LAN printer search (the SDK's own "BG" query to UDP port 3000) and the USB printer
 * enumeration. This host has no Bluetooth, so the Bluetooth calls find and open nothing.
 *
 * The Maven build compiles it into target/native/libautoreplyprint.so; JNA finds it through
 * jna.library.path.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <glob.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

typedef void (*CP_OnPortClosedEvent)(void *handle, void *userdata);
typedef void (*CP_OnNetPrinterDiscovered)(const char *local_ip, const char *mac, const char *ip, const char *name, void *userdata);
typedef void (*CP_OnBluetoothDeviceDiscovered)(const char *name, const char *address, void *userdata);

/* A handle stays valid for the life of the process, so closing it twice is safe. */
struct port {
    int fd;
    int closed;
    int monitored; /* a TCP port: a thread notices when the peer ends the connection */
    pthread_t monitor;
    struct port *next;
};

#define MAX_CLOSED_EVENTS 64
static struct {
    CP_OnPortClosedEvent callback;
    void *userdata;
} closed_events[MAX_CLOSED_EVENTS];
static int closed_event_count;
static struct port *ports;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

int CP_Port_AddOnPortClosedEvent(CP_OnPortClosedEvent callback, void *userdata)
{
    int added = 0;
    pthread_mutex_lock(&lock);
    if (callback && closed_event_count < MAX_CLOSED_EVENTS) {
        closed_events[closed_event_count].callback = callback;
        closed_events[closed_event_count].userdata = userdata;
        closed_event_count++;
        added = 1;
    }
    pthread_mutex_unlock(&lock);
    return added;
}

int CP_Port_RemoveOnPortClosedEvent(CP_OnPortClosedEvent callback)
{
    int removed = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < closed_event_count; i++) {
        if (closed_events[i].callback == callback) {
            closed_events[i] = closed_events[--closed_event_count];
            removed = 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return removed;
}

/* Tells each registered callback, outside the lock, that the port is closed. */
static void port_closed(struct port *p)
{
    pthread_mutex_lock(&lock);
    int count = closed_event_count;
    CP_OnPortClosedEvent callbacks[MAX_CLOSED_EVENTS];
    void *userdata[MAX_CLOSED_EVENTS];
    for (int i = 0; i < count; i++) {
        callbacks[i] = closed_events[i].callback;
        userdata[i] = closed_events[i].userdata;
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < count; i++)
        callbacks[i](p, userdata[i]);
}

/* Marks the port closed; only the first caller gets 1 and then closes it and tells of it. */
static int take_close(struct port *p)
{
    pthread_mutex_lock(&lock);
    int first = !p->closed;
    p->closed = 1;
    pthread_mutex_unlock(&lock);
    return first;
}

static void *monitor_tcp(void *arg)
{
    struct port *p = arg;
    char buffer[1024];
    for (;;) {
        ssize_t n = recv(p->fd, buffer, sizeof buffer, 0);
        if (n == 0 || (n < 0 && errno != EINTR))
            break;
    }
    if (take_close(p)) {
        /* the peer ended the connection */
        pthread_detach(pthread_self());
        close(p->fd);
        port_closed(p);
    }
    return NULL;
}

static struct port *new_port(int fd, int monitored)
{
    struct port *p = calloc(1, sizeof *p);
    if (!p) {
        close(fd);
        return NULL;
    }
    p->fd = fd;
    p->monitored = monitored;
    if (monitored && pthread_create(&p->monitor, NULL, monitor_tcp, p) != 0) {
        close(fd);
        free(p);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    p->next = ports;
    ports = p;
    pthread_mutex_unlock(&lock);
    return p;
}

static speed_t baud_speed(int baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    default: return 0;
    }
}

/*
 * Opens a serial device and sets its line: databits 5 to 8; parity 0 none, 1 odd, 2 even;
 * stopbits 0 one, 1 and 2 two (termios has no one and a half); flowcontrol 0 none, 1 RTS/CTS,
 * 2 XON/XOFF.
 */
void *CP_Port_OpenCom(const char *name, int baudrate, int databits, int parity, int stopbits, int flowcontrol, int autoreplymode)
{
    static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};
    struct termios tio;
    speed_t speed = baud_speed(baudrate);
    (void)autoreplymode;
    if (!name || !speed || databits < 5 || databits > 8 || parity < 0 || parity > 2 ||
        stopbits < 0 || stopbits > 2 || flowcontrol < 0 || flowcontrol > 2)
        return NULL;
    int fd = open(name, O_RDWR | O_NOCTTY);
    if (fd < 0)
        return NULL;
    if (tcgetattr(fd, &tio) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&tio);
    cfsetispeed(&tio, speed);
    cfsetospeed(&tio, speed);
    tio.c_cflag = (tio.c_cflag & ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS)) | sizes[databits - 5] | CLOCAL | CREAD;
    if (parity)
        tio.c_cflag |= PARENB | (parity == 1 ? PARODD : 0);
    if (stopbits)
        tio.c_cflag |= CSTOPB;
    if (flowcontrol == 1)
        tio.c_cflag |= CRTSCTS;
    if (flowcontrol == 2)
        tio.c_iflag |= IXON | IXOFF;
    if (tcsetattr(fd, TCSANOW, &tio) != 0) {
        close(fd);
        return NULL;
    }
    return new_port(fd, 0);
}

/* Opens the printer device node at path. */
void *CP_Port_OpenUsb(const char *path, int autoreplymode)
{
    (void)autoreplymode;
    int fd = path ? open(path, O_RDWR | O_NOCTTY) : -1;
    return fd < 0 ? NULL : new_port(fd, 0);
}

/* Connects within timeout ms, from local_ip when one is given. */
void *CP_Port_OpenTcp(const char *local_ip, const char *dest_ip, short dest_port, int timeout, int autoreplymode)
{
    struct sockaddr_in dest = {0}, local = {0};
    (void)autoreplymode;
    dest.sin_family = AF_INET;
    dest.sin_port = htons((unsigned short)dest_port);
    if (!dest_ip || inet_pton(AF_INET, dest_ip, &dest.sin_addr) != 1) {
        struct addrinfo hints = {0}, *found;
        hints.ai_family = AF_INET;
        if (!dest_ip || getaddrinfo(dest_ip, NULL, &hints, &found) != 0)
            return NULL;
        dest.sin_addr = ((struct sockaddr_in *)found->ai_addr)->sin_addr;
        freeaddrinfo(found);
    }
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0)
        return NULL;
    if (local_ip && *local_ip) {
        local.sin_family = AF_INET;
        if (inet_pton(AF_INET, local_ip, &local.sin_addr) != 1 || bind(fd, (struct sockaddr *)&local, sizeof local) != 0) {
            close(fd);
            return NULL;
        }
    }
    int flags = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int ok = connect(fd, (struct sockaddr *)&dest, sizeof dest) == 0;
    if (!ok && errno == EINPROGRESS) {
        struct pollfd pfd = {fd, POLLOUT, 0};
        int error = 0;
        socklen_t size = sizeof error;
        ok = poll(&pfd, 1, timeout) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &error, &size) == 0 && error == 0;
    }
    if (!ok) {
        close(fd);
        return NULL;
    }
    fcntl(fd, F_SETFL, flags);
    return new_port(fd, 1);
}

/* This host has no Bluetooth: no port opens. */
void *CP_Port_OpenBtSpp(const char *address, int autoreplymode)
{
    (void)address;
    (void)autoreplymode;
    return NULL;
}

/* This host has no Bluetooth: no port opens. */
void *CP_Port_OpenBtBle(const char *address, int autoreplymode)
{
    (void)address;
    (void)autoreplymode;
    return NULL;
}

static void *tell_closed(void *arg)
{
    port_closed(arg);
    return NULL;
}

/*
 * Closes the port and tells the closed-event callbacks from a thread of the library's own, after
 * the call; a closed or unknown handle does nothing.
 */
int CP_Port_Close(void *handle)
{
    struct port *p;
    pthread_mutex_lock(&lock);
    for (p = ports; p && p != handle; p = p->next)
        ;
    pthread_mutex_unlock(&lock);
    if (!p || !take_close(p))
        return 0;
    if (p->monitored) {
        shutdown(p->fd, SHUT_RDWR);
        pthread_join(p->monitor, NULL);
    }
    close(p->fd);
    pthread_t teller;
    if (pthread_create(&teller, NULL, tell_closed, p) == 0)
        pthread_detach(teller);
    else
        port_closed(p);
    return 1;
}

/*
 * Writes the paths that match the glob in AUTOREPLYPRINT_USB (unset: /dev/usb/lp*) into buffer,
 * each ended by a 0 byte, as far as they fit; returns the byte count they need.
 */
int CP_Port_EnumUsb(char *buffer, int length)
{
    const char *pattern = getenv("AUTOREPLYPRINT_USB");
    glob_t found;
    int needed = 0;
    if (glob(pattern ? pattern : "/dev/usb/lp*", 0, NULL, &found) != 0)
        return 0;
    for (size_t i = 0; i < found.gl_pathc; i++) {
        int size = (int)strlen(found.gl_pathv[i]) + 1;
        if (buffer && needed + size <= length)
            memcpy(buffer + needed, found.gl_pathv[i], size);
        needed += size;
    }
    globfree(&found);
    return needed;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Copies the text after key up to the next ';' into out. */
static void field(const char *answer, const char *key, char *out, size_t size)
{
    const char *start = strstr(answer, key);
    out[0] = 0;
    if (!start)
        return;
    start += strlen(key);
    const char *end = strchr(start, ';');
    size_t n = end ? (size_t)(end - start) : strlen(start);
    if (n >= size)
        n = size - 1;
    memcpy(out, start, n);
    out[n] = 0;
}

/*
 * Sends the search query "BG" to UDP port 3000 of POS_SEARCH_ADDRESS (unset: 255.255.255.255)
 * and reports each answer until timeout ms pass or *cancel becomes 1.
 */
void CP_Port_EnumNetPrinter(int timeout, volatile int *cancel, CP_OnNetPrinterDiscovered callback, void *userdata)
{
    const char *address = getenv("POS_SEARCH_ADDRESS");
    struct sockaddr_in to = {0};
    int on = 1;
    to.sin_family = AF_INET;
    to.sin_port = htons(3000);
    if (inet_pton(AF_INET, address ? address : "255.255.255.255", &to.sin_addr) != 1)
        return;
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0)
        return;
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
    if (sendto(fd, "BG", 2, 0, (struct sockaddr *)&to, sizeof to) == 2) {
        long long end = now_ms() + timeout;
        while (now_ms() < end && !(cancel && *cancel)) {
            struct pollfd pfd = {fd, POLLIN, 0};
            if (poll(&pfd, 1, 100) != 1)
                continue;
            char answer[1024], ip[64], mac[64], name[256], local_ip[INET_ADDRSTRLEN] = "";
            struct sockaddr_in from;
            socklen_t size = sizeof from;
            ssize_t n = recvfrom(fd, answer, sizeof answer - 1, 0, (struct sockaddr *)&from, &size);
            if (n <= 0)
                continue;
            answer[n] = 0;
            field(answer, "IP:", ip, sizeof ip);
            field(answer, "MAC:", mac, sizeof mac);
            field(answer, "DEVICENAME:", name, sizeof name);
            /* the local address is the one this host uses to reach the printer */
            int probe = socket(AF_INET, SOCK_DGRAM, 0);
            struct sockaddr_in local;
            socklen_t local_size = sizeof local;
            if (probe >= 0 && connect(probe, (struct sockaddr *)&from, size) == 0 &&
                getsockname(probe, (struct sockaddr *)&local, &local_size) == 0)
                inet_ntop(AF_INET, &local.sin_addr, local_ip, sizeof local_ip);
            if (probe >= 0)
                close(probe);
            if (callback)
                callback(local_ip, mac, ip, name, userdata);
        }
    }
    close(fd);
}

/* This host has no Bluetooth: reports nothing, and returns when timeout passes or *cancel is 1. */
void CP_Port_EnumBtDevice(int timeout, volatile int *cancel, CP_OnBluetoothDeviceDiscovered callback, void *userdata)
{
    (void)callback;
    (void)userdata;
    long long end = now_ms() + timeout;
    while (now_ms() < end && !(cancel && *cancel))
        usleep(100 * 1000);
}
