You are now a member of ${event}
