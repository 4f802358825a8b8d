${header.platformName}

