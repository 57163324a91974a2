#!/system/bin/sh
# Run as root: installs the recovery beside this script and its boot hook into /system.
dir=$(dirname $0)
mount -o remount,rw /system
cp $dir/recovery /system/xbin/recovery
cp $dir/install-recovery.sh /system/etc/install-recovery.sh
chmod 755 /system/xbin/recovery /system/etc/install-recovery.sh
mount -o remount,ro /system
