/*
 * Eagerly created Spring service whose constructor copies the imageServerUrl property into the
 * static ImageUrlUtil setting, so static code can read it.
 */
package com.ellebex.toro.common.shared.server.util;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class StaticsSpringifier {

    @Autowired
    public StaticsSpringifier(@Value("${imageServerUrl}") final String imageServerUrl) {
        ImageUrlUtil.setImageServerUrl(imageServerUrl);
    }

}
