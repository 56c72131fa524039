/*
 * Converts network response objects into the app's model classes through extension functions all
 * named toModel. Each function copies fields across, sometimes under new names, turns raw values
 * into enums or codes through their parse functions, and calls toModel on nested responses, so one
 * call on an outer response such as a feed item maps its whole tree. Nested responses read with ?.
 * stay null when absent, while those read directly must be present. A parse followed by !! throws
 * NullPointerException when it returns null, which fails the mapping of every enclosing object.
 * The functions share no state and can be called in any order.
 */
package biz.cylevik.gifteka.models

import biz.cylevik.gifteka.data.feed.ArticleResponse
import biz.cylevik.gifteka.data.feed.FeedResponse
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RelationResponse
import biz.cylevik.gifteka.data.network.UserBirthdayResponse
import biz.cylevik.gifteka.data.network.services.AppendMoneyResponse
import biz.cylevik.gifteka.data.network.services.ApprovePaymentResponse
import biz.cylevik.gifteka.data.network.services.AudioResponse
import biz.cylevik.gifteka.data.network.services.BalanceResponse
import biz.cylevik.gifteka.data.network.services.CalendarResponse
import biz.cylevik.gifteka.data.network.services.ChatResponse
import biz.cylevik.gifteka.data.network.services.CheckAccountFormResponse
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.data.network.services.DestinationResponse
import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.data.network.services.DraftGiftResponse
import biz.cylevik.gifteka.data.network.services.EventInviteResponse
import biz.cylevik.gifteka.data.network.services.EventRelationResponse
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.data.network.services.EventStatisticsResponse
import biz.cylevik.gifteka.data.network.services.GiftPreferenceResponse
import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.data.network.services.GreetingResponse
import biz.cylevik.gifteka.data.network.services.HobbyResponse
import biz.cylevik.gifteka.data.network.services.ImageResponse
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import biz.cylevik.gifteka.data.network.services.MessageResponse
import biz.cylevik.gifteka.data.network.services.MonetaryEventSettingsResponse
import biz.cylevik.gifteka.data.network.services.NoteResponse
import biz.cylevik.gifteka.data.network.services.RefundMoneyResponse
import biz.cylevik.gifteka.data.network.services.TransactionResponse
import biz.cylevik.gifteka.data.network.services.VideoInfoResponse
import biz.cylevik.gifteka.data.network.services.VideoResponse
import biz.cylevik.gifteka.data.network.services.WithdrawMoneyResponse
import biz.cylevik.gifteka.models.content.Audio
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.content.State
import biz.cylevik.gifteka.models.content.Video
import biz.cylevik.gifteka.models.content.VideoInfo
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.DraftEventStatus
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.event.EventInviteStatus
import biz.cylevik.gifteka.models.event.EventInviteType
import biz.cylevik.gifteka.models.event.EventRelation
import biz.cylevik.gifteka.models.event.EventStatistics
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.event.EventUserType
import biz.cylevik.gifteka.models.event.MonetaryEventSettings
import biz.cylevik.gifteka.models.paypal.AppendMoney
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.paypal.Destination
import biz.cylevik.gifteka.models.paypal.PaymentSystem
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.paypal.Transaction
import biz.cylevik.gifteka.models.paypal.TransactionDirection
import biz.cylevik.gifteka.models.paypal.TransactionState
import biz.cylevik.gifteka.models.paypal.WithdrawMoney
import biz.cylevik.gifteka.models.preferences.GiftPreference
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.Hobby
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.models.users.Relation
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.models.users.UserBirthday

/**
 * Copies the id and the four image variants as they are, with no conversion.
 */
fun ImageResponse.toModel() = Image(
    id = id,
    original = original,
    small = small,
    middle = middle,
    large = large
)

/**
 * Each format goes through VideoInfoResponse.toModel, and the mapped formats are collected into a
 * new MutableList. The preview is mapped without ?., so a preview must be present.
 */
fun VideoResponse.toModel() = Video(
    id = id,
    original = original,
    formats = formats.map { it.toModel() }.toMutableList(),
    duration = duration,
    preview = preview.toModel()
)

/**
 * The field pathMp3 is renamed to mp3. The other fields are copied unchanged.
 */
fun AudioResponse.toModel() = Audio(
    id = id,
    original = original,
    mp3 = pathMp3,
    duration = duration
)

/**
 * The state is parsed without !!, so whatever State.parse returns for an unknown value is stored
 * as it is.
 */
fun VideoInfoResponse.toModel() = VideoInfo(
    videoFormat = videoFormat,
    state = State.parse(state),
    path = path
)

/**
 * Used by FeedResponse.toModel for its article. The preview is optional and stays null when the
 * response has none.
 */
fun ArticleResponse.toModel() = Article(
    id = id,
    title = title,
    description = description,
    publishDate = publishDate,
    creationDate = creationDate,
    preview = preview?.toModel(),
    adminId = adminId,
    plainText = plainText,
    eventId = eventId
)

/**
 * An unrecognised feedType makes FeedTypes.parse(...)!! throw, so one bad feed item fails its own
 * mapping. The user, the event and the article are each optional, so an item may carry any of
 * them.
 */
fun FeedResponse.toModel() = Feed(
    id = id,
    feedType = FeedTypes.parse(feedType)!!,
    feedDate = feedDate,
    user = user?.toModel(),
    event = event?.toModel(),
    feedTicksUtc = feedTicksUtc,
    article = article?.toModel()
)

/**
 * The field birthday becomes birthDate. Gender, currency and culture are parsed without !!, so
 * unknown values are kept as their parse functions return them and do not throw.
 */
fun MyUserResponse.toModel() = MyUser(
    id = id,
    phone = phone,
    email = email,
    firstName = firstName,
    lastName = lastName,
    gender = Gender.parse(gender),
    birthDate = birthday,
    hideAge = hideAge,
    fbUserId = fbUserId,
    photo = photo?.toModel(),
    defaultCurrency = Currency.parse(defaultCurrency),
    includeInEmailSearch = includeInEmailSearch,
    includeInPhoneSearch = includeInPhoneSearch,
    hasPassword = hasPassword,
    firstLogin = firstLogin,
    defaultCulture = Culture.parse(defaultCulture),
    city = city
)

/**
 * The relation, the event relation, the photo and the birthday are all optional, and each stays
 * null when the response leaves it out.
 */
fun OtherUserResponse.toModel() = User(
    id = id,
    firstName = firstName,
    lastName = lastName,
    photo = photo?.toModel(),
    gender = Gender.parse(gender),
    relation = relation?.toModel(),
    eventRelation = eventRelation?.toModel(),
    city = city,
    userBirthday = userBirthday?.toModel()
)

fun UserBirthdayResponse.toModel() = UserBirthday(
    ageHidden = ageHidden,
    day = day,
    month = month,
    year = year
)

/**
 * Flags are renamed to is/has forms, for example friend becomes isFriend and blackList becomes
 * inBlackList. The group type is parsed without !!.
 */
fun RelationResponse.toModel() = Relation(
    hasIncomingRequest = incomingRequest,
    hasOutgoingRequest = outgoingRequest,
    isFriend = friend,
    inBlackList = blackList,
    inIgnoreList = ignoreList,
    friendsGroupType = GroupType.parse(friendsGroupType)
)

/**
 * All four settings are copied under the same names, with no conversion.
 */
fun MonetaryEventSettingsResponse.toModel() = MonetaryEventSettings(
    summ = summ,
    comment = comment,
    isHideSumm = isHideSumm,
    isMoneyWillReturn = isMoneyWillReturn
)

/**
 * An unknown inviteType or participantType throws. A null sentMoney or reservedGift becomes false,
 * so sentMoney = null gives isSentMoney = false. The other three flags are copied as they are.
 */
fun EventRelationResponse.toModel() = EventRelation(
    inviteType = EventInviteType.parse(inviteType)!!,
    participantType = EventUserType.parse(participantType)!!,
    isParticipated = participated,
    isInvited = invited,
    isRequested = requested,
    isSentMoney = sentMoney ?: false,
    isReservedGift = reservedGift ?: false
)

/**
 * Each count field loses its Count suffix, so participantsCount becomes participants.
 */
fun EventStatisticsResponse.toModel() = EventStatistics(
    participants = participantsCount,
    gifts = giftsCount,
    greetings = greetingsCount,
    messages = messagesCount,
    requests = requestsCount
)

/**
 * Every parse here that ends in !! throws NullPointerException when it returns null. An
 * unrecognised type or state therefore fails the whole event mapping instead of leaving the field
 * empty. Currency, by contrast, is kept as Currency.parse returns it. The visibility flag is
 * inverted: isVisibleToEveryone = true gives isHidden = false. Nested objects read
 * with ?. stay null when they are absent.
 */
fun EventResponse.toModel() = Event(
    id = id,
    title = title,
    description = description,
    image = image?.toModel(),
    eventDate = eventDate,
    type = EventType.parse(type)!!,
    creationDate = creationDate,
    currency = Currency.parse(currency),
    isInvitationRequired = isRequiredInvitation,
    isSurprise = isSurprise,
    recipient = recipient?.toModel(),
    owner = owner?.toModel(),
    isHidden = !isVisibleToEveryone,
    status = EventStatus.parse(state)!!,
    userRelation = userRelation?.toModel(),
    statistics = calculatedFields?.toModel(),
    cancelMessage = cancelMessage,
    monetaryEventSettings = monetaryEventSettings?.toModel(),
    isDirectChipIn = isDirectChipIn,
    payPalAccount = payPalAccount,
    venmoAccount = venmoAccount
)

/**
 * The visibility flag is inverted in the same way as for Event. Unlike Event, this mapping keeps
 * the name isRequiredInvitation. The type and the state must both parse, or the mapping throws.
 */
fun DraftEventResponse.toModel() = DraftEvent(
    id = id,
    title = title,
    description = description,
    eventDate = eventDate,
    creationDate = creationDate,
    type = EventType.parse(type)!!,
    isRequiredInvitation = isRequiredInvitation,
    isSurprise = isSurprise,
    isHidden = !isVisibleToEveryone,
    recipient = recipient?.toModel(),
    owner = owner?.toModel(),
    image = image?.toModel(),
    monetaryEventSettings = monetaryEventSettings?.toModel(),
    realEventId = realEventId,
    state = DraftEventStatus.parse(state)!!
)

/**
 * The event and the sender are mapped without ?., so both must be present, and any exception from
 * mapping them also fails the invite. The status and the type must parse.
 */
fun EventInviteResponse.toModel() = EventInvite(
    id = id,
    status = EventInviteStatus.parse(state)!!,
    event = event.toModel(),
    sender = sender.toModel(),
    type = EventInviteType.parse(type)!!
)

/**
 * The id, the date and the comment are copied as they are.
 */
fun NoteResponse.toModel() = Note(
    id = id,
    date = date,
    comment = comment
)

/**
 * Each of the event, the user and the note is optional, so one calendar item may hold any
 * combination of them, including none.
 */
fun CalendarResponse.toModel() = CalendarItem(
    event = event?.toModel(),
    user = user?.toModel(),
    note = note?.toModel()
)

/**
 * The url is always null here, whatever the response holds. The image becomes photo and the video
 * becomes file. The content type is parsed without !!.
 */
fun GreetingResponse.toModel() = Greeting(
    id = id,
    creator = user?.toModel(),
    date = date,
    text = text,
    url = null,
    photo = image?.toModel(),
    file = video?.toModel(),
    sound = sound?.toModel(),
    contentType = ContentType.parse(contentType)
)

/**
 * The id, the last message id and the participant count are copied directly.
 */
fun ChatResponse.toModel() = Chat(
    id = id,
    lastMessageId = lastMessageId,
    participantsCount = participantsCount
)

/**
 * The fields messageText and messageDate become text and date. The sender is mapped without ?., so
 * it must be present.
 */
fun MessageResponse.toModel() = Message(
    id = id,
    text = messageText,
    date = messageDate,
    author = sender.toModel()
)

/**
 * The field amount becomes price, and reserved is parsed into a ReserveState. The currency and the
 * type are parsed without !!, so unknown values do not throw.
 */
fun GiftResponse.toModel() = Gift(
    id = id,
    title = title,
    description = description,
    price = amount,
    url = url,
    reserved = ReserveState.parse(reserved),
    image = image?.toModel(),
    user = user?.toModel(),
    currency = Currency.parse(currency),
    type = GiftType.parse(type)
)

/**
 * Unlike Gift, the amount keeps its own name. The currency and the type are parsed in the same
 * non-throwing way.
 */
fun DraftGiftResponse.toModel() = DraftGift(
    id = id,
    title = title,
    description = description,
    amount = amount,
    currency = Currency.parse(currency),
    type = GiftType.parse(type),
    url = url,
    image = image?.toModel()
)

/**
 * The visibilityArray field is copied unchanged into visibility.
 */
fun GiftWishResponse.toModel() = GiftWish(
    id = id,
    title = title,
    description = description,
    link = link,
    visibility = visibilityArray,
    image = image?.toModel()
)

/**
 * Currency.parse is used without !! here and in the three payment mappings that follow, so an
 * unknown currency does not throw.
 */
fun AppendMoneyResponse.toModel() = AppendMoney(
    amount = amount,
    currency = Currency.parse(currency),
    approveUrl = approveUrl
)

/**
 * The fee, the completion flag and the payment id are copied as they are, next to the parsed
 * currency.
 */
fun ApprovePaymentResponse.toModel() = ApprovePayment(
    amount = amount,
    currency = Currency.parse(currency),
    fee = fee,
    completed = completed,
    paymentId = paymentId
)

/**
 * Same pattern as the approval mapping, without a payment id.
 */
fun WithdrawMoneyResponse.toModel() = WithdrawMoney(
    amount = amount,
    fee = fee,
    currency = Currency.parse(currency),
    completed = completed
)

/**
 * Only the PayPal fee is carried, together with the amount and the currency.
 */
fun RefundMoneyResponse.toModel() = RefundMoney(
    amount = amount,
    paypalFee = paypalFee,
    currency = Currency.parse(currency)
)

/**
 * Unlike the payment result mappings, both the payment system and the currency must parse here, or
 * the mapping throws.
 */
fun BalanceResponse.toModel() = Balance(
    id = id,
    paymentSystem = PaymentSystem.parse(paymentSystem)!!,
    currency = Currency.parse(currency)!!,
    amount = amount
)

/**
 * The payment system is copied raw, while Balance parses it. The currency must parse. The event is
 * optional.
 */
fun DestinationResponse.toModel() = Destination(
    id = id,
    paymentSystem = paymentSystem,
    currency = Currency.parse(currency)!!,
    amount = amount,
    userId = userId,
    isDeleted = isDeleted,
    event = event?.toModel()
)

/**
 * The direction, the state and both currencies must parse, so an unknown state string throws even
 * when every other field is valid. The destination and the source are each optional, so a
 * transaction with no source still maps.
 */
fun TransactionResponse.toModel() = Transaction(
    id = id,
    direction = TransactionDirection.parse(direction)!!,
    transactionDate = transactionDate,
    destination = destination?.toModel(),
    source = source?.toModel(),
    state = TransactionState.parse(state)!!,
    destinationCurrency = Currency.parse(destinationCurrency)!!,
    sourceCurrency = Currency.parse(sourceCurrency)!!,
    sourceAmount = sourceAmount,
    destinationAmount = destinationAmount
)

/**
 * The type is copied raw, not parsed.
 */
fun GiftPreferenceResponse.toModel() = GiftPreference(
    id = id,
    title = title,
    type = type
)

/**
 * Both the title and its titleEn variant are copied, along with the owner's userId.
 */
fun HobbyResponse.toModel() = Hobby(
    id = id,
    title = title,
    titleEn = titleEn,
    userId = userId
)

/**
 * The three account flags are copied directly, with no conversion.
 */
fun CheckAccountFormResponse.toModel() = CheckAccountForm(
    isExist = isExist,
    isDraft = isDraft,
    hasPassword = hasPassword
)

/**
 * The date is copied as the response gives it, with no parsing.
 */
fun MemorableDateResponse.toModel() = MemorableDate(
    id = id,
    title = title,
    description = description,
    date = date,
    userId = userId
)
