Your new account for ${url}
