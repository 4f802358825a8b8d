/*
 * Tests how the wiki cleanupAfter setting spreads from this application. The first test starts a
 * second IbatisConfigurator with its own SuperopertyContainer, on the same DataSource and peer
 * group, and keeps setting a new value until that container reports it. The second test sets a
 * value and waits for the same value at the ZooKeeper path below. The third uses two Channel
 * objects on one UDP port and checks that the receiver first gets the published
 * ImmutableDomainProperty, not the Date sent before it. The first two tests restore the previous
 * value in finally.
 */
package de.braretix.superoperty;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellebex.simplegroup.Channel;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.io.Serializable;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.apache.curator.framework.CuratorFramework;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A setting changed on this node reaches the settings of another node of the
 * group (here a second configurator with its own container, as a second program has one) and its
 * copy in ZooKeeper.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SettingsPropagationTest {

    // The ZooKeeper node that holds this setting's copy. It is read as UTF-8 text.
    private static final String CLEANUP_WIKI_AFTER = "/just/config/just/wiki/cleanupAfter";

    @Autowired
    private Settings _settings;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private CuratorFramework _zookeeper;

    // The second configurator gets the application's own version.
    @Value("${justconnect.version}")
    private String _version;

    @Test
    void changedSettingReachesTheOtherNode() throws Exception {
        final SuperopertyContainer otherNode = new SuperopertyContainer();
        // The second configurator has all its setters called before init(), which then starts it.
        final IbatisConfigurator otherConfigurator = new IbatisConfigurator();
        otherConfigurator.setConfigurationTarget(otherNode);
        otherConfigurator.setDataSource(dataSource);
        otherConfigurator.setContainerName("settings");
        otherConfigurator.setVersion(_version);
        otherConfigurator.setPeerGroupConfiguration("localhost");
        otherConfigurator.init();
        final Property property = _settings.getCleanupWikiAfter();
        final String before = property.getStringValue();
        try {
            // A random value from 1000 to 99999 (the upper bound is exclusive), so the change is
            // most likely different from the value before.
            final String changed = Integer.toString(ThreadLocalRandom.current().nextInt(1000, 100000));
            // The other container is asked for the setting by its meta property's name, because it
            // holds its own MetaProperty objects.
            final MetaProperty meta = otherNode.getMetaProperty(property.getMetaProperty().getName());
            // The other node's channel makes itself known with its pings; a change sent before it is known doesn't reach it.
            await().atMost(Duration.ofSeconds(60)).until(() -> {
                // The set is part of the polled condition, so it is repeated on every poll until
                // the other node reports the value.
                property.setStringValue(changed);
                return changed.equals(otherNode.getBaseProperty(meta).getStringValue());
            });
        } finally {
            property.setStringValue(before);
            // detach stops the second node so it doesn't outlive the test.
            otherConfigurator.detach();
        }
    }

    @Test
    void changedSettingIsCopiedToZooKeeper() throws Exception {
        final Property property = _settings.getCleanupWikiAfter();
        final String before = property.getStringValue();
        final String changed = Integer.toString(ThreadLocalRandom.current().nextInt(1000, 100000));
        try {
            property.setStringValue(changed);
            await().atMost(Duration.ofSeconds(10))
                .until(() -> changed.equals(new String(_zookeeper.getData().forPath(CLEANUP_WIKI_AFTER), StandardCharsets.UTF_8)));
        } finally {
            property.setStringValue(before);
        }
    }

    @Test
    void channelHandsOnOnlyTheChangesItSends() throws Exception {
        final int port;
        // Binding port 0 lets the system choose a free port. The socket is closed right away so
        // the receiver can bind that number.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        // The receiver must be created first so that it holds the port. The sender is created
        // second, as the comment below relies on.
        final Channel receiver = new Channel(port, "settings");
        // The port is taken, so the sender binds the next one and knows the receiver from the start.
        final Channel sender = new Channel(port, "settings");
        // A list that is safe to read while the listener adds to it from whichever thread
        // delivers.
        final List<Serializable> received = new CopyOnWriteArrayList<>();
        receiver.addChannelListener(received::add);
        try {
            // The change needs only a base property id and the domain "settings", which is the
            // same name as the channels.
            final IbatisDomainProperty change = new IbatisDomainProperty();
            change.setBasePropertyId(1L);
            change.setDomain("settings");
            // The Date is sent before the property. If the channel passed on any Serializable, the
            // first item received would be the Date, and the assertion below would fail.
            sender.publish(new Date());
            sender.publish(new ImmutableDomainProperty(change));
            await().atMost(Duration.ofSeconds(10)).until(() -> !received.isEmpty());
            assertEquals(ImmutableDomainProperty.class, received.get(0).getClass());
        } finally {
            sender.close();
            receiver.close();
        }
    }
}
