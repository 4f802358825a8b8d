package com.ellebex.toro.common.shared.server.util;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Used to initialize static fields through constructor injection.
 * 
 * For access, the {@link ImageUrlUtil} should be used.
 */
@Service
@Lazy(false)
public class StaticsSpringifier
{
	@Autowired
	public StaticsSpringifier(@Nonnull @Value("${imageServerUrl}") final String imageServerUrl)
	{
		ImageUrlUtil.setImageServerUrl(imageServerUrl);
	}
}
