Profile data of ${firstname?html} ${lastname?html} changed
