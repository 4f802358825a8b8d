package com.ellebex.simplegroup;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** A channel for broadcasting messages between peers. */
public final class Channel
{
    private static final Log LOG = LogFactory.getLog( Channel.class );

    private static final int DEFAULT_PING_TIME = 42000;
    private static final InetAddress ANY_ADDRESS = addressByName( "0.0.0.0" );
    private static final InetAddress LOOPBACK_ADDRESS = addressByName( "127.0.0.1" );

    private static InetAddress addressByName( final String name )
    {
        try
        {
            return InetAddress.getByName( name );
        }
        catch ( final UnknownHostException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    // a datagram is read only as the classes that channels send: the message, the peers of a ping and the
    // settings changes that the superoperty configurator publishes
    private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
        "com.ellebex.simplegroup.Channel$Message;com.ellebex.simplegroup.Channel$Peer;java.util.HashSet;java.util.Map$Entry;"
            + "java.net.InetAddress;java.net.Inet4Address;java.net.Inet6Address;java.lang.Number;java.lang.Long;java.lang.Enum;"
            + "com.ellebex.superoperty.InheritanceType;de.braretix.superoperty.ImmutableBaseProperty;"
            + "de.braretix.superoperty.ImmutableDomainProperty;de.braretix.superoperty.IbatisConfigurator$MetaPropertyAddedEvent;"
            + "de.braretix.superoperty.IbatisConfigurator$BasePropertyModifiedEvent;"
            + "de.braretix.superoperty.IbatisConfigurator$DomainPropertyModifiedEvent;"
            + "de.braretix.superoperty.IbatisConfigurator$RemoveOverridenPropertyEvent;!*" );

    // a removable peer is dropped after this many ping intervals
    private static final int PEER_DEAD_FACTOR = 100;

    private final long _uid;

    private final int _port;

    private final Map<Peer, PeerKnownStatus> _peers;

    private final boolean _ignoreOwn;

    private final DatagramSocket _socket;

    private final String _channelName;

    private int _pingTime;

    private volatile boolean _closed;

    private final List<ChannelListener> _listenerList;

    /**
     * Create a new channel and listen to all available local bindings.
     *
     * @param port
     *            the port to use
     * @throws SocketException
     *             thrown if no socket could be bound
     */
    public Channel( final int port ) throws SocketException
    {
        this( port, ANY_ADDRESS );
    }

    /**
     * Create a new channel and listen to the local bindings of a given address.
     *
     * @param port
     *            the port to use
     * @param addr
     *            the local interface to use for listening
     * @throws SocketException
     *             thrown if the socket could not be bound
     */
    public Channel( final int port, final InetAddress addr ) throws SocketException
    {
        this( port, addr, "" );
    }

    /**
     * Create a new channel and listen to all local bindings.
     *
     * @param port
     *            the port to use
     * @param channelName
     *            The name of the channel
     * @throws SocketException
     *             thrown if the socket could not be bound
     */
    public Channel( final int port, final String channelName ) throws SocketException
    {
        this( port, ANY_ADDRESS, channelName );
    }

    /**
     * Create a new channel and listen to the local bindings of a given address.
     *
     * @param port
     *            the port to use
     * @param addr
     *            the local interface to use for listening
     * @param channelName
     *            the name of the channel
     * @throws SocketException
     *             thrown if the socket could not be bound
     */
    public Channel( final int port, final InetAddress addr, final String channelName ) throws SocketException
    {
        this( port, addr, channelName, true );
    }

    /**
     * Create a new channel and listen to the local bindings of a given address.
     *
     * @param port
     *            the port to use
     * @param addr
     *            the local interface to use for listening
     * @param channelName
     *            the name of the channel
     * @param ignoreOwnMessages
     *            flag whether messages sent by this channel shall be ignored
     * @throws SocketException
     *             thrown if the socket could not be bound
     */
    public Channel( final int port, final InetAddress addr, final String channelName, final boolean ignoreOwnMessages )
            throws SocketException
    {
        this._uid = ThreadLocalRandom.current().nextLong();
        this._peers = new ConcurrentHashMap<>();
        this._pingTime = DEFAULT_PING_TIME;
        this._closed = false;
        this._listenerList = new CopyOnWriteArrayList<>();
        this._port = port;
        this._channelName = Strings.nullToEmpty( channelName );
        this._ignoreOwn = ignoreOwnMessages;
        this._socket = determineFreeSocket( MoreObjects.firstNonNull( addr, ANY_ADDRESS ), port );

        // open receiver thread
        final Thread t = new Thread( this::receiveLoop );
        t.setDaemon( true );
        t.start();

        // if another port had to be used, register the channel on the requested local port as a peer

        if ( _socket.getLocalPort() != _port )
        {
            LOG.info( "using different port: " + _socket.getLocalPort() );
            putPeer( LOOPBACK_ADDRESS, _port, true, false );
            sendPing();
        }
    }

    private DatagramSocket determineFreeSocket( final InetAddress addr, final int initPort ) throws SocketException
    {
        int i = 0;
        for ( ;; )
        {
            try
            {
                return new DatagramSocket( initPort + i, addr );
            }
            catch ( final SocketException e )
            {
                if ( i < 10 )
                {
                    i++;
                    continue;
                }
                else
                {
                    throw e;
                }
            }
        }
    }

    void sendPing()
    {
        final HashSet<Peer> knownPeers = new HashSet<>();

        for ( final Iterator<Map.Entry<Peer, PeerKnownStatus>> it = _peers.entrySet().iterator(); it.hasNext(); )
        {
            final Map.Entry<Peer, PeerKnownStatus> entry = it.next();
            final PeerKnownStatus status = entry.getValue();

            if ( status.getEntryAge() > _pingTime * PEER_DEAD_FACTOR && status.mayRemove() )
            {
                it.remove();
            }
            else if ( status.isKnownPersonally() )
            {
                knownPeers.add( entry.getKey() );
            }
        }

        LOG.debug( "-- " + _channelName + " ping -- " + knownPeers );

        try
        {
            sendMessage( new Message( _channelName, knownPeers, _uid, true ) );
        }
        catch ( final IOException e )
        {
            // ignored, e.g. when the channel is already closed
        }
    }

    private void putPeer( final InetAddress addr, final int port, final boolean isKnown, final boolean mayRemove )
    {
        if ( addr.equals( _socket.getLocalAddress() ) && port == _socket.getLocalPort() )
        {
            return;
        }

        final Peer peer = new Peer( addr, port );

        // if a peer is already known, prevent, that
        // - overriding by non-ping message
        // or
        // - marking a peer as 'forget-able'
        if ( !isKnown )
        {
            final PeerKnownStatus status = _peers.get( peer );
            if ( status != null && ( status.isKnownPersonally() || !status.mayRemove() ) )
            {
                return;
            }
        }

        _peers.put( peer, new PeerKnownStatus( isKnown, mayRemove ) );
    }

    /**
     * Set the ping interval, which is also used as the receive timeout.
     *
     * @param time
     *            the ping time in milliseconds
     */
    public void setPingTime( final int time )
    {
        this._pingTime = time;
    }

    /**
     * Add a peer by host name (automatically resolved).
     *
     * @param hostName
     *            the host to contact directly
     */
    public void addPeer( final String hostName )
    {
        putPeer( addressByName( hostName ), _port, false, false );
    }

    /**
     * Add a peer by address.
     *
     * @param addr
     *            address of the peer
     */
    public void addPeer( final InetAddress addr )
    {
        putPeer( addr, _port, false, false );
    }

    /**
     * Add multiple peers in at one time.
     *
     * @param addrs
     *            an array of peers to add
     */
    public void addPeers( final InetAddress... addrs )
    {
        Stream.of( addrs ).forEach( this::addPeer );
    }

    /**
     * Add multiple peers by their host names in at one time.
     *
     * @param addrs
     *            an array of peers to add
     */
    public void addPeers( final String... addrs )
    {
        Stream.of( addrs ).forEach( this::addPeer );
    }

    /**
     * Add a listener for channel events.
     *
     * @param listener
     *            the listener to add
     */
    public void setChannelListener( final ChannelListener listener )
    {
        addChannelListener( listener );
    }

    /**
     * Add a listener for channel events.
     *
     * @param listener
     *            the listener to add
     */
    public void addChannelListener( final ChannelListener listener )
    {
        this._listenerList.add( listener );
    }

    /**
     * Close the channel and completely shut down the network activity.
     */
    public void close()
    {
        this._closed = true;
        _socket.close();
    }

    private synchronized void sendMessage( final Message msg ) throws IOException
    {
        if ( _closed )
        {
            throw new IOException( "Channel closed" );
        }

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final ObjectOutputStream oout = new ObjectOutputStream( stream );
        oout.writeObject( msg );
        oout.close();

        final byte[] buf = stream.toByteArray();
        final DatagramPacket packet = new DatagramPacket( buf, buf.length );
        packet.setPort( _port );

        IOException failure = null;
        for ( final Peer peer : _peers.keySet() )
        {
            packet.setAddress( peer.getAddress() );
            packet.setPort( peer.getPort() );
            try
            {
                _socket.send( packet );
            }
            catch ( final IOException e )
            {
                if ( failure == null )
                {
                    failure = e;
                }
                else
                {
                    failure.addSuppressed( e );
                }
            }
        }
        if ( failure != null )
        {
            throw failure;
        }
    }

    /**
     * Send a value to all channel participants.
     *
     * @param msg
     *            the message to send
     * @throws IOException
     *             thrown when the general network activity is broken
     */
    public void publish( final Serializable msg ) throws IOException
    {
        sendMessage( new Message( _channelName, msg, _uid ) );
    }

    private static final class Message implements Serializable
    {

        @SuppressWarnings( "unused" )
        private static final long serialVersionUID = 200408112044L;

        private final String _channelName;

        private final long _source;

        private final boolean _ping;

        private final Serializable _payload;

        private Message( final String channelName, final Serializable payload, final long source, final boolean ping )
        {
            this._channelName = channelName;
            this._payload = payload;
            this._source = source;
            this._ping = ping;
        }

        private Message( final String channelName, final Serializable payload, final long source )
        {
            this( channelName, payload, source, false );
        }

        boolean isPing()
        {
            return _ping;
        }

        long getSource()
        {
            return _source;
        }

        Serializable getPayload()
        {
            return _payload;
        }

        String getChannelName()
        {
            return _channelName;
        }

    }

    private static final class Peer implements Serializable
    {

        @SuppressWarnings( "unused" )
        private static final long serialVersionUID = 200408120710L;

        public final InetAddress _addr;

        public final int _port;

        public Peer( final InetAddress addr, final int port )
        {
            this._addr = addr;
            this._port = port;
        }

        public InetAddress getAddress()
        {
            return _addr;
        }

        public int getPort()
        {
            return _port;
        }

        @Override
        public int hashCode()
        {
            return _port ^ _addr.hashCode();
        }

        @Override
        public boolean equals( final Object other )
        {
            if ( !( other instanceof Peer ) )
            {
                return false;
            }

            final Peer op = (Peer) other;
            return op._addr.equals( this._addr ) && op._port == this._port;
        }

        @Override
        public String toString()
        {
            return this._addr + ":" + this._port;
        }
    }

    private static final class PeerKnownStatus
    {

        private final boolean _msgReceived;

        private final boolean _mayRemove;

        private final long _created;

        public PeerKnownStatus( final boolean received, final boolean removed )
        {
            this._msgReceived = received;
            this._mayRemove = removed;
            this._created = System.currentTimeMillis();
        }

        public boolean mayRemove()
        {
            return _mayRemove;
        }

        public boolean isKnownPersonally()
        {
            return _msgReceived;
        }

        public long getEntryAge()
        {
            return System.currentTimeMillis() - _created;
        }
    }

    /**
     * Receives network traffic for the channel and delegates the received messages to channel listeners. Loops until
     * the channel is closed.
     */
    public void receiveLoop()
    {
        long lastPing = -1L;

        final byte[] buf = new byte[40000];
        while ( !_closed )
        {
            try
            {
                // FIXME: more load-friendly, non-blocking IO would be cleaner
                // FIXME: I maybe could determine a proper timeout with the earliest
                // timeout of all known peers
                // OTOH if each peer is pings in defined intervals, a default timeout
                // prevents the additional calculation
                // OTOH two cases (shall timeouts trigger a ping?) is code smell
                if ( System.currentTimeMillis() - lastPing >= _pingTime )
                {
                    sendPing();
                    lastPing = System.currentTimeMillis();
                }

                final DatagramPacket packet = new DatagramPacket( buf, buf.length );

                try
                {
                    _socket.setSoTimeout( _pingTime );
                    _socket.receive( packet );
                }
                catch ( final SocketTimeoutException exc )
                {
                    continue;
                }

                final ByteArrayInputStream streamIn = new ByteArrayInputStream( packet.getData(), 0, packet.getLength() );
                final ObjectInputStream oin = new ObjectInputStream( streamIn );
                oin.setObjectInputFilter( MESSAGE_FILTER );

                final Message msg = (Message) oin.readObject();
                oin.close();

                if ( _ignoreOwn && msg.getSource() == _uid )
                {
                    continue;
                }

                if ( msg.getSource() != _uid )
                {
                    // add / update the peer
                    putPeer( packet.getAddress(), packet.getPort(), true, true );
                }

                if ( msg.isPing() )
                {
                    // the payload of a ping is the set of peers known to the sender
                    @SuppressWarnings( "unchecked" )
                    final Set<Peer> otherKnown = (Set<Peer>) msg.getPayload();

                    // only add the peers in the message
                    // ping may expire later if it is too old
                    if ( otherKnown != null )
                    {
                        for ( final Peer peer : otherKnown )
                        {
                            putPeer( peer.getAddress(), peer.getPort(), false, true );
                        }
                    }
                }
                else
                {
                    if ( msg.getChannelName().equals( _channelName ) )
                    {
                        // filter the left out messages from others
                        if ( _listenerList != null )
                        {
                            LOG.debug( "deliver message to listeners" );

                            for ( final ChannelListener listener : _listenerList )
                            {
                                try
                                {
                                    listener.messageReceived( msg.getPayload() );
                                }
                                catch ( final Exception e )
                                {
                                    LOG.warn( e );
                                }
                            }
                        }
                    }
                }
            }
            catch ( RuntimeException | IOException | ClassNotFoundException e )
            {
                LOG.error( e.getMessage(), e );
            }
        }

        LOG.info( "closing channel .." );
    }
}
