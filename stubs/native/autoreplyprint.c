/* Stand-in for the native port library autoreplyprint (outside code that cannot be had). */
