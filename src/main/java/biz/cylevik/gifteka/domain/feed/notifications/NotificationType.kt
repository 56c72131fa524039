package biz.cylevik.gifteka.domain.feed.notifications

/**
 * value is the numeric code of each type, running 1 to 26 without gaps. These codes do not match
 * NotificationProcessor.PushType ids, which start at 0 and are numbered differently, so the two
 * enums cannot be converted by number.
 */
enum class NotificationType(val value: Int) {
    EVENT_APPROVED(1), // - Одобрил организатор события
    EVENT_REJECTED(2), // - Отклонил организатор события
    EVENT_CREATED_FOR_YOU(3), // - Событие создано для тебя
    EVENT_CANCELLED(4), // - Событие отменено
    USER_JOINED_TO_EVENT(5), // - Присоединился к событию
    USER_LEFT_EVENT(6), // - Вышел из события
    GIFT_WAS_ADDED(7), // - Добавлен подарок
    GIFT_WAS_REMOVED(8), // - Удален подарок
    GIFT_WAS_RESERVED(9), // - Забронирован подарок
    GIFT_WAS_UNRESERVED(10), // - Снята бронь с подарока
    MONEY_GIFT_WAS_ADDED(11), // - Добавлена денежная поддержка
    MONEY_GIFT_WAS_CANCELLED(12), // - Отменена денежная поддержка
    GREETING_WAS_ADDED(13), // - Добавлено поздравление
    YOU_HAVE_INVITED_TO_EVENT(14), // - Вас приглашают на событие
    EVENT_HAS_COME(15), // - Событие наступило
    NEW_PARTICIPANT_REQUEST(16), // - Отправлена новая заявка на участие в событии
    NEW_MESSAGE(17), // - Push о новых сообщениях в чате
    NEW_CONTACT_REQUEST(18), // - Запрос на добавление в друзья
    ACCOUNT_WAS_CREDITED_BY_YOU(19), // - Счет был пополнен из приложения
    YOU_GIFTED_MONEY(20), // - Вы подарили деньги
    MONEY_WITHDRAWAL(21), // - flow с выводом денег со счета
    ACCOUNT_WAS_CREDITED_BY_EVENT(22), // - Счет был пополнен из события
    MONEY_BACK_FROM_EVENT(23), // - Полученный возврат денег из события
    FAILED_WITHDRAW(24), // - Не получилось вывести деньги со счета
    CONTACT_ACCEPTED(25), // - Проинформировать об успешном запросе на добавление в друзья
    UPCOMING_EVENT(26);
}
