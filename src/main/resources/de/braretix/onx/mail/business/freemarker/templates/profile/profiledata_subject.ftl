Profile data of ${firstname} ${lastname} changed
