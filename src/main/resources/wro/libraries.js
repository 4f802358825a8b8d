/* Placeholder of the application's script libraries (group libraries), which are not in the folders. */
