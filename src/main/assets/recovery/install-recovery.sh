#!/system/bin/sh
# Boot hook that init runs at each boot: starts the recovery when one was asked for.
if [ -f /cache/recovery/command ]; then
	/system/xbin/recovery
fi
