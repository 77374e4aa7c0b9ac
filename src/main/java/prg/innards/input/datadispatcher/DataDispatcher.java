package prg.innards.input.datadispatcher;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPReceiver;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.SerializationUtils;
import prg.innards.util.log.Log;

/**
	* Class receives data, either by calling methods upon that data
	*  or by Receiving packets over the network via IRCP and then calling
	*  the methods upon that data.  Will also send data over the network by
	*  way of IRCP if so requested.  Is a singleton.
	*  There is supposed to be only one instance of this class but it is possible to subclass it
	*  to create custom behavior, however be warned that there are a lot of flags and hidden behavior
	*  to search out should that be necessary to do.
 */
public class DataDispatcher implements iUpdateable {
	//More than one handler may listen to each data type
	protected HashMap< Class, ArrayList< DataHandlerEntity > > handler_ents_by_type;
	//More than one handler may listen to the same provider
	protected HashMap< String, ArrayList< DataHandlerEntity > > handler_ents_by_provider_name;

	protected HashMap< DataHandler, DataHandlerEntity > handler_ents_by_handler;

	//There may be more than one provider to each data type
	protected HashMap< Class, ArrayList< DataProvider > > provider_by_type = new HashMap< Class, ArrayList< DataProvider > >();
	/*
		There may be more than one provider of a given name, but if there is, said
		providers _must_ be providing the same type of data
	*/
	protected HashMap< String, HashMap< String, DataProvider > > provider_list_by_name;
	//Only used when we are receiving a provider over the network.
	//The key is the networked provider's unique name
	protected HashMap< String, DataProvider > network_providers_by_unique_name;

	protected ArrayList< MessageToSend > messages_to_publish;
	protected ArrayList< MessageToSend > messages_to_publish_other;

	protected boolean should_publish_immediately;

	private static DataDispatcher instance = null;

	//Used to tell the networked, ircpified version of this datadispatcher which
	//packets it has sent and which it hasn't.  Sent out over IRCP.
	protected int instance_nr;
	
	private boolean has_set_network_preference;
	
	private DataDispatcherMulticastPacketHandler network_multicast_ph;
	private DataDispatcherRegularPacketHandler network_regular_ph;
	//If this is false then packets received from the network are ignored
	private boolean listen_to_network;
	
	{
		handler_ents_by_type = new HashMap< Class, ArrayList< DataHandlerEntity >   >();
		handler_ents_by_provider_name = new HashMap< String, ArrayList< DataHandlerEntity > >();
		handler_ents_by_handler = new HashMap< DataHandler, DataHandlerEntity >();
		provider_by_type = new HashMap< Class, ArrayList< DataProvider > >();
		provider_list_by_name = new HashMap< String, HashMap< String, DataProvider > >();
		network_providers_by_unique_name = new HashMap< String , DataProvider >();
		network_multicast_ph = null;
		network_regular_ph = null;
		listen_to_network = false;
		should_publish_immediately = false;
		messages_to_publish = new ArrayList< MessageToSend>();
		messages_to_publish_other = new ArrayList< MessageToSend>();
		instance_nr = (int)(Math.random() * Integer.MAX_VALUE );
		has_set_network_preference = false;


		//Call these because it doesn't belong in IRCPUDPManager or IRCPNetworkVisualizer
		//because it isn't networky stuff
		DataDispatcherVisualizer.createAndAddToMenu();
	}


	/** Prohibit instantiating */
	protected DataDispatcher(){
	}
	
	/**
		If this is true then publishData() will publish to subscribers immediately,
		blocking until all subscribers have recieved and returned a value
		If this is false then publishData() will store up all the data to be published
		and it will be published on the next call to update().
	 */
	public  void shouldPublishImmediately( boolean publish_immediately ){
		should_publish_immediately = publish_immediately;
	}

	private boolean first_update = true;
	/**
		If we haven't been receiving packets from the network then we do so.  Then we publish any data
		that has been waiting to be published.
	 */
	@Override
	public void update()
	{
		if( first_update )
		{
			Launcher.getLauncher().deregisterCurrentUpdateable();
			Launcher.getLauncher().registerUpdateable( this );
			//acceptDataFromNetwork throws if the IRCPUDPManager hasn't been created,
			//so only start listening if it exists
			if( IRCPUDPManager.getInstance() != null )
			{
				//Listen to the network by default, unless somebody has told us we shouldn't
				if( ! has_set_network_preference )
				{
					Log.println( "DataDispatcher: is listening to packets from the network by default" , "datadispatcher");
					acceptDataFromNetwork( true , true );
				}
			}
			else
			{
				Log.println( "DataDispatcher: is not listening the network because no IRCPUDPManager has been created" , "datadispatcher");
			}
			first_update = false;
		}
		else
		{
			/*
			 * To enable publishing of data even from the update thread
			 * I am just going to circulate back and forth two different queues instead of
			 * copying data from one to the other.  Doing so requires synchronizing it because
			 * this thread pushes data onto it whenever it wants and if I were to make the other
			 * thread wait until this one has fully flushed the data then I might accidentally
			 * deadlock if publishing data results in more data being published from within the
			 * subscriber callback functions.
			 */
			synchronized( this )
			{
				ArrayList<MessageToSend> temp = messages_to_publish;
				messages_to_publish = messages_to_publish_other;
				for( MessageToSend m: temp )
				{
					this.publishDataImmediately(
							m.provider	,
							m.data		,
							m.publish_local,
							m.publish_multicast,
							m.publish_network_regular,
							m.target_id	
							);
				}
				messages_to_publish_other = temp;
				messages_to_publish_other.clear();
			}
		}
	}

	private boolean providerRegistered( DataProvider<?> provider )
	{
		HashMap<String,DataProvider > map = provider_list_by_name.get( provider.getName() );
		if( map == null )
		{
			map = new HashMap<String,DataProvider>();
			provider_list_by_name.put( provider.getName() , map );
		}
		return map.containsValue( provider );
	}

	/**
		Do not call unless providerRegistered() is already being called.
		called when a provider first registers itself as a provider.
		return: true if the provider was not already registered via addProvider,
		        false if there is already such a provider registered
	 */
	private boolean addProvider( DataProvider<?> provider )
	{
		HashMap<String,DataProvider > map = provider_list_by_name.get( provider.getName() );
		if( map == null )
		{
			map = new HashMap<String,DataProvider>();
			provider_list_by_name.put( provider.getName() , map );
		}
		if( map.containsKey( provider.getUniqueName() ) )
		{
			return false;
		}
		map.put( provider.getUniqueName() , provider );
		return true;
	}

	public int getHandleCounter( DataHandler<?> handler )
	{
		DataHandlerEntity ent = handler_ents_by_handler.get( handler );
		if( ent == null )
		{
			Log.println( "DataDispatcher: Am being asked for handle_counter for handler \""+
				handler.getClass()+"\" but that handler isn't registered to receive any data" , "datadispatcher");
			return 0;
		}
		else
		{
			return ent.handle_counter;
		}

	}
		/**
			Turns on receiving data from the network, which is the default behavior if an IRCPUDPManager exists
			when the first call to update() is made.  Warning if IRCPUDPManager doesn't exist yet then setting this to true
			will cause an exception.
			@return true if the current state is that such a manager exists, false otherwise.
			@exception RuntimeException (unchecked, yikes) If you set listen_to_network to true but no manager is currently in existance
		 */
	public boolean acceptDataFromNetwork( boolean multicast , boolean regular )
	{
		has_set_network_preference = true;
		if( IRCPUDPManager.getInstance() == null ){ 
			if( multicast || regular )
			{
				throw new RuntimeException( "DataDispatcher: Am being told to listen to data from the network but no IRCPUDPManager has been initialized" );
			}
			listen_to_network = false;
			return false; 
		}
		{
			if( multicast )
			{
				if( network_multicast_ph == null )
				{
					IRCPUDPManager.addPacketHandler( network_multicast_ph = new DataDispatcherMulticastPacketHandler() );
				}
				listen_to_network = true;
			}
			if( regular )
			{
				if( network_regular_ph == null )
				{
					IRCPUDPManager.addPacketHandler( network_regular_ph = new DataDispatcherRegularPacketHandler() );
				}
				listen_to_network = true;
			}
			else if( ! multicast )
			{
				listen_to_network = false;
			}
			return true;
		}
	}

	/** Is a singleton */
	public static DataDispatcher getDataDispatcher(){
		if( instance  == null ){
			instance = new DataDispatcher();
			Launcher.getLauncher().registerUpdateable( instance );
		}

		return instance;
	}

	/**
		Publishes data to listeners.  If more than one class listens to the same
		data type those classes will be executed in the order in which they added
		themselves.

		doesn't necessarily publish data now.  If someone has told us not to publish data immediately
		then instead we store up the data and publish it on the next call to update().
	 */
	protected synchronized void publishData(
			DataProvider< ? > provider	,
			Data data						,
			boolean publish_local			,
			boolean publish_multicast		,
			boolean publish_network_regular	,
			byte target_id	
			)
	{
		if( should_publish_immediately )
		{
			publishDataImmediately(
				provider	,
				data		,
				publish_local,
				publish_multicast,
				publish_network_regular,
				target_id	
				);
		}
		else
		{
			messages_to_publish.add( new MessageToSend(
				data			,
				provider		,
				publish_local	,
				publish_multicast,
				publish_network_regular,
				target_id
					));
		}
	}
	
	private void publishDataImmediately(
			DataProvider< ? > provider	,
			Data data						,
			boolean publish_local			,
			boolean publish_to_multicast	,
			boolean publish_to_network_regular,
			byte target_id	
			)
	{
		if( ! providerRegistered( provider ) )
		{
			Log.println( "DataDispatcher: Provider \""+provider.getName()+"\" is trying to provide data of type \""+
				data.getClass().getSimpleName()+"\" but it has never been registered to provide any data, skipping" , "datadispatcher");
			return;
		}
		if( ! provider.data_type.equals( data.getClass() ) )
		{
			Log.println( "DataDispatcher: Provider \""+provider.getName()+"\" is trying to provide data of type \""+
				data.getClass().getSimpleName()+"\" but was registered to provide data of type \""+provider.data_type+
				"\", skipping" , "datadispatcher");
			return;
		}

		provider.provide_counter++;
		if( publish_local )
		{
			ArrayList< DataHandlerEntity > handlers = handler_ents_by_type.get( data.getClass() );
			if( handlers != null ){
				/* Immediately publish data.
					Iterate over a copy so that a handler may subscribe or remove handlers
					from within its callback.
				*/
				for( DataHandlerEntity de : new ArrayList< DataHandlerEntity >( handlers ) ){
					de.data_handler.handleData( data , provider );
					de.handle_counter++;
				}
			}
			/*
				Also publish to any exclusive listeners, skipping those that
				already received the data as subscribers of the data type
			*/
			ArrayList< DataHandlerEntity > exclusive_handlers = handler_ents_by_provider_name.get( provider.getName() );
			if( exclusive_handlers != null ){
				for( DataHandlerEntity de : new ArrayList< DataHandlerEntity >( exclusive_handlers ) ){
					if( handlers == null || ! handlers.contains( de ) )
					{
						de.data_handler.handleData( data , provider );
						de.handle_counter++;
					}
				}
			}
		}
		/*
			Todo- none of 'Networked' providers-that-aren't-me should get sent over
			IRCP.  That means that whoever provided that data IS the IRCP source
		*/
		if( publish_to_multicast )
		{
			IRCPSender sender = IRCPUDPManager.getSenderForID( (byte)0xC8 );
			if( sender != null )
			{
				sender.startSubPacket( (byte)0x91 , (byte)1 );
				sender.write( instance_nr );
				sender.write( provider.getName() );
				SerializationUtils.serializeObject( data , sender.getWriteBuffer() );
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			} else
			{
				Log.println( "DataDispatcher: Trying to publish data over multicast of name \""+data.getName()+"<"+data.getClass().getSimpleName()+
					">\" from provider \""+provider.getName()+"\" to the network but can't find a sender" , "datadispatcher");
			}
		}
		if( publish_to_network_regular )
		{
			IRCPSender sender = IRCPUDPManager.getSenderForID( target_id );
			if( sender != null )
			{
				sender.startSubPacket( (byte)0x91 , (byte)1 );
				sender.write( instance_nr );
				sender.write( provider.getName() );
				SerializationUtils.serializeObject( data , sender.getWriteBuffer() );
				sender.finishSubPacket();
				sender.finishPacketAndSend();;
			} else
			{
				Log.println( "DataDispatcher: Trying to publish data to network of name \""+data.getName()+"<"+data.getClass().getSimpleName()+
					">\" from provider \""+provider.getName()+"\" to the network but can't find a sender for id: "+
					(0xFF & target_id) , "datadispatcher");
			}
		}
	}

	public void registerDataProvider( DataProvider<?> provider , Class<?> data_class ){
		try{
			data_class.asSubclass( Data.class );
		}catch( ClassCastException e ){
			Log.println( "DataDispatcher: Provider \""+provider.getName()+"\" is asking to be registered to provide data of class \""+data_class.getSimpleName()+
				"\" which is not a sub-type \"Data\", skipping" , "datadispatcher");
			return;
		}
		if( provider.data_type == null )
		{
			provider.data_type = data_class;
		}
		else
		{
			if( provider.data_type != data_class   )
			{
				Log.println( "DataDispatcher: Provider \""+provider.getName()+"\" is asking to be added for the second time with a different data type, skipping" , "datadispatcher");
				return;
			}
		}


		ArrayList< DataProvider > typeProviders = provider_by_type.get( data_class );
		if( typeProviders == null ){
			typeProviders = new ArrayList< DataProvider >( );
			provider_by_type.put( data_class , typeProviders );
		}
		if( ! typeProviders.contains( provider ) )
		{
			typeProviders.add( provider );
		}
		if( ! addProvider( provider ) )
		{
			Log.println( "DataDispatcher: Provider \""+provider.getName()+"\" was asked to be registered a second time, skipping" , "datadispatcher");
		}
	}

    /** Remove this provider from the lists of providers by type and by name. */
	public void removeDataProvider( DataProvider<?> provider ){
		if( ! providerRegistered( provider ) )
		{
			Log.println( "DataDispatcher: Provider \""+provider.getName()+
					"\" is being unregistered but it isn't registered to provide data" , "datadispatcher");
		}
		ArrayList<DataProvider> list = provider_by_type.get( provider.data_type );
		if( list == null || ! list.contains( provider ) )
		{
			Log.println( "DataDispatcher: Provider \""+provider.getName()+
					"\" is being unregistered but it isn't registered to provide data" , "datadispatcher");
		}
		else
		{
			list.remove( provider );
		}

		provider_list_by_name.get( provider.getName() ).remove( provider.getUniqueName() );
	}

	/*
		Add a DataHandler.
		Generic 'Data' classes are to be handed to the handler regardless of what DataProvider
		provided them.
		Important provider-specific classes are to be handed only to the DataHandlers who subscribed specifically
		for that specific provider.
	 */
	public void subscribeDataHandler( DataHandler< Data > handler, Class<?> data_class  ){
		//Checked cast
		try{
			data_class.asSubclass( Data.class );
		}catch( ClassCastException e ){
			throw new RuntimeException( "DataDispatcher: Cannot subscribe a handler to a data type of \""+data_class.getSimpleName()+
				"\" because it is not a subclass of \"Data\"" );
		}

		ArrayList< DataProvider > providers = provider_by_type.get(data_class);
		if( providers == null ){
			Log.println( "DataDispatcher: You are adding a listener for a data type that doesn't yet have any providers \""+data_class.getSimpleName()+
				"\"" , "datadispatcher");
		}
		ArrayList< DataHandlerEntity > handlerEntities = handler_ents_by_type.get( data_class );
		if( handlerEntities == null ){
			handlerEntities = new ArrayList< DataHandlerEntity >();
			handler_ents_by_type.put( data_class , handlerEntities );
		}
		{
			DataHandlerEntity ent = handler_ents_by_handler.get( handler );
			if( ent == null )
			{
				ent = new DataHandlerEntity( handler , data_class );
				handler_ents_by_handler.put( handler , ent );
			}
			if( ! handlerEntities.contains( ent ) )
			{
				handlerEntities.add( ent );
			}
		}
	}

	public void subscribeDataHandler( DataHandler< Data > handler, String provider_name , Class<?> data_class ){
		String name = provider_name.intern();
		/*
			if there exist one or more providers of that name, then we can only
			listen for that name if the handler agrees that the data it is asking to receive
			from that provider is the type that the provider says it is
		 */
		HashMap<String,DataProvider> providers_of_name = provider_list_by_name.get( provider_name );
		if( providers_of_name == null || providers_of_name.size() == 0 )
		{
			Log.println( "DataDispatcher: You are adding a datahandler for provider \""+provider_name+
						"\" but that provider hasn't been added" , "datadispatcher");
		}
		/*
			See if the name is used and that providers of that name provide data of the same type
		*/
		if( providers_of_name != null ){
			DataProvider bad_data_provider = null;
			for( Iterator<DataProvider> it = providers_of_name.values().iterator(); it.hasNext();)
			{
				DataProvider candidate_provider = it.next();
				if( candidate_provider.data_type != data_class)
				{
					bad_data_provider = candidate_provider;
					break;
				}
			}
			if( bad_data_provider != null)
			{
				throw new RuntimeException( "DataDispatcher: Cannot add this as a datahandler for provider \""+provider_name+
						"\" because there is at least one DataProvider of that name which is providing data of type \""+
						bad_data_provider.data_type+"\" but you are requesting data of type \""+data_class+"\"" );
			}
		}
		

		ArrayList< DataHandlerEntity > exclusiveHandlers = handler_ents_by_provider_name.get( name );
		if( exclusiveHandlers == null ){
			exclusiveHandlers = new ArrayList< DataHandlerEntity >();
			handler_ents_by_provider_name.put( name, exclusiveHandlers );
		}
		{
			DataHandlerEntity ent = handler_ents_by_handler.get( handler );
			if( ent == null )
			{
				ent = new DataHandlerEntity(  handler , data_class );
				handler_ents_by_handler.put( handler , ent );
			}
			if( ! exclusiveHandlers.contains( ent ) )
			{
				exclusiveHandlers.add( ent );
			}
		}
	}

	/** Remove this datahandler, if we are told to but it isn't added, do nothing and advise what we did
	 */
	public void removeDataHandler( DataHandler<?> handler , Class<?> data_class ){
		DataHandlerEntity ent = handler_ents_by_handler.get( handler );
		ArrayList< DataHandlerEntity > handlerEntities = handler_ents_by_type.get( data_class );
		if( ent == null )
		{
			Log.println( "DataDispatcher: Didn't remove handler \""+handler+"\" from subsciption to datatype \""+data_class+"\" because it isn't registered to receive anything" , "datadispatcher");
			return;
		}
		else
		{
			if( ent.data_type != data_class && ( handlerEntities == null || ! handlerEntities.contains( ent ) ) )
			{
				Log.println( "DataDispatcher: trying to remove handler \""+handler+"\" from subsciption to datatype \""+data_class+
					"\" but it says it should handle datatypes \""+ent.data_type+"\"" , "datadispatcher");
				return;
			}
		}
		if( handlerEntities == null || ! handlerEntities.contains( ent ) )
		{
			Log.println( "DataDispatcher: Didn't remove handler from subsciption to datatype \""+data_class+"\" because it wasn't subscribed to it" , "datadispatcher");
		}
		else
		{
			handlerEntities.remove( ent );
		}
	}

	/** Remove this datahandler, if we are told to but it isn't added, do nothing and advise what we did
	 */
	public void removeDataHandler( DataHandler<?> handler , String provider_name , Class<?> data_type ){
		String name = provider_name.intern();
		ArrayList< DataHandlerEntity > exclusiveHandlers = handler_ents_by_provider_name.get( name );
		DataHandlerEntity ent = handler_ents_by_handler.get( handler );
		if( ent == null )
		{
			Log.println( "DataDispatcher: Didn't remove handler \""+handler+"\" from subsciption to provider \""+provider_name+"\" because it isn't registered to receive anything" , "datadispatcher");
			return;
		}
		if( exclusiveHandlers == null || ! exclusiveHandlers.contains( ent ) )
		{
			Log.println( "DataDispatcher: Didn't remove handler from subsciption to provider name \""+provider_name+"\" because it wasn't subscribed to it" , "datadispatcher");
		}
		else
		{
			exclusiveHandlers.remove( ent );
		}
	}

	/**
		Removes the DataHandler from all listener lists.  If this DataHandler was not on a given list then that
		list is left alone.
	  */
	public void removeDataHandler( DataHandler<?> handler )
	{
		for( ArrayList< DataHandlerEntity > exclusiveHandlers : handler_ents_by_provider_name.values() )
		{
			DataHandlerEntity to_remove = null;
			for( DataHandlerEntity h : exclusiveHandlers )
			{
				if( h.data_handler == handler )
				{
					to_remove = h;
					break;
				}
			}
			if( to_remove != null )
			{
				exclusiveHandlers.remove( to_remove );
			}
		}

		for( ArrayList< DataHandlerEntity > exclusiveHandlers : handler_ents_by_type.values() )
		{
			DataHandlerEntity to_remove = null;
			for( DataHandlerEntity h : exclusiveHandlers )
			{
				if( h.data_handler == handler )
				{
					to_remove = h;
					break;
				}
			}
			if( to_remove != null )
			{
				exclusiveHandlers.remove( to_remove );
			}
		}
		handler_ents_by_handler.remove( handler );
	}

	protected class DataHandlerEntity
	{
		public DataHandler< Data > data_handler;
		public Class<?> data_type;
		public int handle_counter;
		public DataHandlerEntity( DataHandler< Data > handler, Class<?> data_type ){
			data_handler = handler;
			this.data_type = data_type;
			handle_counter = 0;
		}
	}	

	private void genericNetworkSafeHandle( byte source_module, ByteBuffer bb , int length )
	{

		if( ! listen_to_network )
		{
			return;
		}

		int received_instance_nr = bb.getInt();
		if( received_instance_nr == instance_nr )
		{
			return;
		}

		String provider_name = IRCPUDPUtils.readString( bb );
		Serializable obj = SerializationUtils.deserializeObject( bb );
		if( obj == null )
		{
			return;
		}
		String class_name = obj.getClass().getName();
		Class< Data > data_class = null;
		Data data = null;

		try
		{
			data_class = (Class<Data>) Class.forName( class_name );
			data = data_class.cast( obj );
		}
		catch( ClassNotFoundException e )
		{
			Log.println( "Datadispatcher is receiving over IRCP a class of name \""+class_name+"\" from provider \""+provider_name+"\" which cannot be found" , "datadispatcher");
			return;
		}
		catch( RuntimeException e )
		{
			Log.println( "Datadispatcher is receiving over IRCP a class of name \""+class_name+"\" from provider \""+provider_name+"\" which cannot be cast as Data" , "datadispatcher");
			return;
		}

		DataProvider< Data > networked_provider = network_providers_by_unique_name.get( provider_name+"_"+received_instance_nr );
		if( networked_provider == null )
		{
			/*
			 * Make the provider and give it a unique name
			 */
			networked_provider = new DataProvider<Data>( provider_name ) 
			{
			};
			networked_provider.setUniqueName( received_instance_nr );
			network_providers_by_unique_name.put( networked_provider.getUniqueName() , networked_provider );
			networked_provider.is_networked = true;
			networked_provider.module_id = source_module;
			this.registerDataProvider( networked_provider , data_class );
			Log.println( "DataDispatcher registered a provider from the network. Name: \""+networked_provider.getName()+
				"\", type of data: \""+networked_provider.data_type+"\""  , "datadispatcher")	;
		}

		if( networked_provider != null )
		{
			networked_provider.publishData( data );
		}
	}

	private class DataDispatcherMulticastPacketHandler extends IRCPUDPReceiver.MulticastPacketHandler
	{
		public DataDispatcherMulticastPacketHandler()
		{
			super(
				(byte)0xC8,
				"DataDispatcher multicast ph",
				null,
				(byte)0x91,//verbatim packet
				(byte)0x01 //data dispatcher 
			);
		}

		public void safeHandle(ByteBuffer bb , int length )
		{
			genericNetworkSafeHandle( super.getSender(bb) , bb , length );
		}
	}

	private class DataDispatcherRegularPacketHandler extends SafePacketHandler
	{
		public DataDispatcherRegularPacketHandler()
		{
			super( "DataDispatcher regular ph" , null , (byte)0x91 , (byte)1);
		}


		public void safeHandle(ByteBuffer bb , int length )
		{
			genericNetworkSafeHandle( super.getSender(bb) , bb , length );
		}
	}

	private class MessageToSend
	{
		public Data data;
		public DataProvider<?> provider;
		public boolean publish_local;
		public boolean publish_multicast;
		public boolean publish_network_regular;
		public byte target_id;
		public MessageToSend( Data data,
					DataProvider<?> provider,
					boolean publish_local ,
					boolean publish_multicast ,
					boolean publish_network_regular ,
					byte target_id )
		{
			this.data = data;
			this.provider = provider;
			this.publish_local = publish_local;
			this.publish_network_regular = publish_network_regular;
			this.publish_multicast = publish_multicast;
			this.target_id = target_id;
		}
	}
}
